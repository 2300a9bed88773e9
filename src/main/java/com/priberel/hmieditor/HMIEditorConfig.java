/*
 * Holds the mod's saved settings as one shared instance, read from JSON with Gson and written back
 * to the Fabric config directory. get() loads it on first use, callers change the public maps and
 * call markDirty(), and saveIfDirty() writes only while that flag is set. load() falls back to a
 * legacy file name when the current file is absent, and returns defaults when reading or parsing
 * fails. importFrom replaces the current contents from another file and saves, restoring the
 * in-memory state if the save fails.
 */
package com.priberel.hmieditor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class HMIEditorConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Created by get() on first call; importFrom changes this same object in place, so references
     * held by callers stay current.
     */
    private static HMIEditorConfig CURRENT;
    /**
     * Set by markDirty and cleared only after a successful write, so a failed write is tried again
     * by the next saveIfDirty.
     */
    private static boolean DIRTY = false;

    /**
     * Offset entries keyed by registry key strings such as hmi_hand_offsets:MAIN; the client
     * pushes these into RegistryUtil.
     */
    public Map<String, ItemOffsets> entries = new HashMap<>();
    public Map<String, ItemOffsets> templates = new HashMap<>();
    public Map<String, ItemOffsets> templateHandPoses = new HashMap<>();
    public Map<String, ItemOffsets> templateHandPosesMain = new HashMap<>();
    public Map<String, ItemOffsets> templateHandPosesOff = new HashMap<>();

    public Map<String, Double> templateItemHeavinessOnly = new HashMap<>();

    public Map<String, String> templateTags = new HashMap<>();
    public Map<String, Boolean> templateFavorites = new HashMap<>();
    public Map<String, Long> templateCreatedAt = new HashMap<>();
    public Map<String, Long> templateUpdatedAt = new HashMap<>();

    public boolean mirrorRightToLeftEnabled = false;

    public Double itemHeaviness = 1.0;
    public Double handHeaviness = 1.0;

    public Double itemHeavinessOnly = 1.0;

    /**
     * Per-item heaviness keyed by item id; values outside [1.0, 2.0] stay as stored and are
     * clamped only when the client writes them out.
     */
    public Map<String, Double> itemHeavinessOnlyByItem = new HashMap<>();

    public Map<String, ItemOffsets> mirrorRightToLeftBackupOffEntries = new HashMap<>();

    public static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(HMIEditorClient.MOD_ID + ".json");
    }

    private static Path legacyConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("holdmyitems_editor.json");
    }

    /**
     * The legacy file is read only when configPath() is missing; save() always writes
     * configPath(), so after the first save the legacy file is no longer read.
     */
    public static HMIEditorConfig load() {
        Path path = configPath();
        if (!Files.exists(path)) {
            Path legacy = legacyConfigPath();
            if (!Files.exists(legacy)) return new HMIEditorConfig();
            path = legacy;
        }
        try (BufferedReader reader = Files.newBufferedReader(path)) {
            HMIEditorConfig cfg = GSON.fromJson(reader, HMIEditorConfig.class);
            // Gson returns null for an empty file, which is handled like a missing one.
            return cfg == null ? new HMIEditorConfig() : cfg.normalize();
        } catch (IOException | JsonParseException e) {
            // Unreadable or malformed JSON gives defaults without error; a bad file at
            // configPath() is overwritten by the next save.
            return new HMIEditorConfig();
        }
    }

    public static HMIEditorConfig get() {
        if (CURRENT == null) {
            CURRENT = load();
            // Running normalize again on an already normalized config changes nothing.
            CURRENT.normalize();
        }
        return CURRENT;
    }

    public static void markDirty() { DIRTY = true; }

    public static void saveIfDirty() {
        // Does nothing before get() has created the instance.
        if (CURRENT == null || !DIRTY) return;
        try {
            CURRENT.save();
            DIRTY = false;
        } catch (IOException ignored) {
        }
    }

    public void save() throws IOException {
        Path path = configPath();
        // The parent is never null here because the path is resolved inside the config directory.
        if (!Files.exists(path.getParent())) Files.createDirectories(path.getParent());
        try (BufferedWriter writer = Files.newBufferedWriter(path)) {
            GSON.toJson(this, writer);
        }
    }

    public static void exportTo(Path target) throws IOException {
        // Exports the in-memory config, including unsaved changes, rather than the file on disk.
        HMIEditorConfig cfg = get().normalize();
        if (target.getParent() != null && !Files.exists(target.getParent())) {
            Files.createDirectories(target.getParent());
        }
        try (BufferedWriter writer = Files.newBufferedWriter(target)) {
            GSON.toJson(cfg, writer);
        }
    }

    public static void importFrom(Path source) throws IOException {
        HMIEditorConfig imported;
        try (BufferedReader reader = Files.newBufferedReader(source)) {
            // IOExceptions from opening or reading the file reach the caller unchanged; only parse
            // errors are wrapped.
            imported = GSON.fromJson(reader, HMIEditorConfig.class);
        } catch (JsonParseException e) {
            throw new IOException("Invalid config file format", e);
        }
        if (imported == null) {
            throw new IOException("Invalid or empty config file");
        }
        imported.normalize();

        HMIEditorConfig target = get();
        // The snapshot is taken before copyFrom so that a failed save can restore every field.
        HMIEditorConfig previous = target.snapshot();
        target.copyFrom(imported);
        try {
            target.save();
            DIRTY = false;
            // Clearing the registry pose offsets runs only after the new config has been saved.
            RegistryUtil.clearAllPoseOffsets();
        } catch (IOException e) {
            // Restore the previous state if the imported config could not be saved
            target.copyFrom(previous);
            // The original exception is rethrown after the rollback, and DIRTY keeps whatever
            // value it had before.
            throw e;
        }
    }

    /**
     * Returns this so calls can be chained, as load() and exportTo() do.
     */
    private HMIEditorConfig normalize() {
        if (this.entries == null) this.entries = new HashMap<>();
        if (this.templates == null) this.templates = new HashMap<>();
        if (this.templateHandPoses == null) this.templateHandPoses = new HashMap<>();
        if (this.templateHandPosesMain == null) this.templateHandPosesMain = new HashMap<>();
        if (this.templateHandPosesOff == null) this.templateHandPosesOff = new HashMap<>();
        if (this.templateItemHeavinessOnly == null) this.templateItemHeavinessOnly = new HashMap<>();
        if (this.templateTags == null) this.templateTags = new HashMap<>();
        if (this.templateFavorites == null) this.templateFavorites = new HashMap<>();
        if (this.templateCreatedAt == null) this.templateCreatedAt = new HashMap<>();
        if (this.templateUpdatedAt == null) this.templateUpdatedAt = new HashMap<>();
        if (this.itemHeavinessOnlyByItem == null) this.itemHeavinessOnlyByItem = new HashMap<>();
        if (this.mirrorRightToLeftBackupOffEntries == null) this.mirrorRightToLeftBackupOffEntries = new HashMap<>();
        return this;
    }

    /**
     * other must have non-null maps, because new HashMap<>(null) throws NullPointerException. Each
     * map is copied into a new HashMap, so later puts on one config do not show in the other, but
     * both share the same ItemOffsets values.
     */
    private void copyFrom(HMIEditorConfig other) {
        this.entries = new HashMap<>(other.entries);
        this.templates = new HashMap<>(other.templates);
        this.templateHandPoses = new HashMap<>(other.templateHandPoses);
        this.templateHandPosesMain = new HashMap<>(other.templateHandPosesMain);
        this.templateHandPosesOff = new HashMap<>(other.templateHandPosesOff);
        this.templateItemHeavinessOnly = new HashMap<>(other.templateItemHeavinessOnly);
        this.templateTags = new HashMap<>(other.templateTags);
        this.templateFavorites = new HashMap<>(other.templateFavorites);
        this.templateCreatedAt = new HashMap<>(other.templateCreatedAt);
        this.templateUpdatedAt = new HashMap<>(other.templateUpdatedAt);
        this.mirrorRightToLeftEnabled = other.mirrorRightToLeftEnabled;
        this.itemHeaviness = other.itemHeaviness;
        this.handHeaviness = other.handHeaviness;
        this.itemHeavinessOnly = other.itemHeavinessOnly;
        this.itemHeavinessOnlyByItem = new HashMap<>(other.itemHeavinessOnlyByItem);
        this.mirrorRightToLeftBackupOffEntries = new HashMap<>(other.mirrorRightToLeftBackupOffEntries);
    }

    /**
     * The rollback copy used by importFrom; because values are shared, it restores the map
     * contents but not changes made inside ItemOffsets objects.
     */
    private HMIEditorConfig snapshot() {
        HMIEditorConfig copy = new HMIEditorConfig();
        copy.copyFrom(this);
        return copy.normalize();
    }
}
