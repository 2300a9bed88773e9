/*
 * Loads HMIEditorConfig from files written into a fresh temporary game directory for each test,
 * without starting the game. It checks which file is read, that fields absent from a file keep
 * their defaults, and that a file that cannot be parsed yields the defaults.
 */
package com.priberel.hmieditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLoadTest {
    /**
     * A config holding one bow entry; %s is filled with its pos X.
     */
    private static final String ENTRY = "{\"entries\": {\"hmi_item_offsets:MAIN:minecraft:bow\": {\"posX\": %s}}}";

    @TempDir
    Path gameDir;

    private Path config(String name) throws Exception {
        // Points the loader at this test's directory before the file path is built.
        FabricLoader.getInstance().setGameDir(gameDir);
        Files.createDirectories(gameDir.resolve("config"));
        return gameDir.resolve("config").resolve(name);
    }

    @Test
    void readsTheConfigElseTheLegacyFile() throws Exception {
        Files.writeString(config("holdmyitems_editor.json"), String.format(ENTRY, "0.5"));
        HMIEditorConfig legacy = HMIEditorConfig.load();
        assertEquals(0.5, legacy.entries.get("hmi_item_offsets:MAIN:minecraft:bow").posX);
        // Fields the file lacks keep their defaults: scale 1.0 and no templates.
        assertEquals(1.0, legacy.entries.get("hmi_item_offsets:MAIN:minecraft:bow").scale);
        assertTrue(legacy.templates.isEmpty());

        // Once hmieditor.json exists it is read instead of the legacy file, which still holds 0.5.
        Files.writeString(config("hmieditor.json"), String.format(ENTRY, "-1.5"));
        assertEquals(-1.5, HMIEditorConfig.load().entries.get("hmi_item_offsets:MAIN:minecraft:bow").posX);
    }

    @Test
    void unreadableFileGivesTheDefaults() throws Exception {
        Files.writeString(config("hmieditor.json"), "{\"entries\": [oops");
        HMIEditorConfig cfg = HMIEditorConfig.load();
        assertTrue(cfg.entries.isEmpty());
        assertEquals(1.0, cfg.handHeaviness);
    }
}
