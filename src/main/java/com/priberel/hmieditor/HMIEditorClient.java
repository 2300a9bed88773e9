/*
 * Client-side driver that works through the client's end-of-tick event. On each tick it opens
 * HMIEditorScreen when the registered key fires, autosaves the config every 10 seconds, and
 * mirrors config values into RegistryUtil. Heaviness values are written on every tick that gets
 * that far. Per-hand offset entries are written only when the held item id changes or every 2
 * seconds. A JOIN handler sets pendingApply so the next tick with a world pushes all stored offset
 * entries once, and DISCONNECT copies the live hand offsets back into the config and saves. All
 * timing and last-seen state lives in static fields shared by these handlers.
 */
package com.priberel.hmieditor;

import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public class HMIEditorClient implements ClientModInitializer {

    public static final String MOD_ID = "hmieditor";
    /**
     * Registry key for the clamped global hand heaviness, rewritten on each tick by
     * syncGlobalRuntimeSettings.
     */
    public static final String HAND_HEAVINESS_KEY = "hmi_fall_weight";
    /**
     * Prefix for per-item heaviness keys; getItemOnlyHeavinessKey appends a colon and the item id.
     */
    public static final String ITEM_ONLY_HEAVINESS_KEY = "hmi_item_fall_weight";

    private static class_304 openKey;

    private static final long AUTOSAVE_INTERVAL_MS = 10_000L;
    /**
     * Starting at zero makes the first tick check for unsaved changes at once; after that, the
     * deadline moves 10 s past each check.
     */
    private static long nextAutosaveAt = 0L;

    /**
     * Set by the JOIN handler and cleared by the first tick on which both client fields are
     * non-null, so the bulk offset push runs once per join.
     */
    private static boolean pendingApply = false;

    private static final long LIVE_SYNC_INTERVAL_MS = 2000L;
    private static long nextLiveSyncAt = 0L;
    /**
     * Item ids last synced per hand. Null forces a sync, since no item id equals null, and both
     * are reset to null whenever the client fields are null so a rejoin resyncs.
     */
    private static String lastMainItemId = null;
    private static String lastOffItemId = null;

    @Override
    public void onInitializeClient() {
        // Registers the open key on GLFW N under the misc category; the returned binding is polled
        // on each tick below.
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.hmieditor.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                "key.categories.misc"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // A press while client.field_1724 is null returns from the whole tick handler, so
            // autosave and sync are skipped for that tick.
            while (openKey.method_1436()) {
                if (client.field_1724 == null) return;
                class_310.method_1551().method_1507(new HMIEditorScreen());
            }

            long now = System.currentTimeMillis();
            // For example, with nextAutosaveAt at 0 the first tick checks, and a check at
            // now=50000 sets the next one for 60000.
            if (now >= nextAutosaveAt) {
                HMIEditorConfig.saveIfDirty();
                nextAutosaveAt = now + AUTOSAVE_INTERVAL_MS;
            }

            // Runs before the null check below, so heaviness values are written even while
            // client.field_1724 or client.field_1687 is null.
            syncGlobalRuntimeSettings();
            if (client.field_1724 == null || client.field_1687 == null) {
                lastMainItemId = null;
                lastOffItemId = null;
                return;
            }
            // After joining a world, push every stored offset entry into the registry once
            if (pendingApply && client.field_1724 != null && client.field_1687 != null) {
                pendingApply = false;
                HMIEditorConfig cfg = HMIEditorConfig.get();
                // A null entries map returns from the handler and skips the live sync for this
                // tick; pendingApply is already false, so the bulk push is not retried.
                if (cfg.entries == null) return;
                for (Map.Entry<String, ItemOffsets> e : cfg.entries.entrySet()) {
                    String key = e.getKey();
                    // Only keys with one of the three offset prefixes are pushed, and null values
                    // are skipped.
                    if (key == null || (!key.startsWith("hmi_item_offsets:")
                        && !key.startsWith("hmi_hand_offsets:")
                        && !key.startsWith("hmi_hand_item_offsets:"))) continue;
                    ItemOffsets ofs = e.getValue();
                    if (ofs == null) continue;
                    RegistryUtil.writeOffsets(key, ofs);
                }
            }
            // fullSync turns true once every 2 s, forcing each hand key to be compared against the
            // registry even when the held item has not changed.
            boolean fullSync = now >= nextLiveSyncAt;
            syncCurrentHandEntries(fullSync);
            if (fullSync) {
                nextLiveSyncAt = now + LIVE_SYNC_INTERVAL_MS;
            }
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            pendingApply = true;
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Copies the live registry offsets for both hand keys back into the config, so values
            // written to the registry during play are kept in the saved file.
            HMIEditorConfig cfg = HMIEditorConfig.get();
            if (cfg.entries != null) {
                ItemOffsets main = RegistryUtil.readOffsets("hmi_hand_offsets:MAIN");
                if (main != null) {
                    cfg.entries.put("hmi_hand_offsets:MAIN", main.copy());
                    HMIEditorConfig.markDirty();
                }
                ItemOffsets off = RegistryUtil.readOffsets("hmi_hand_offsets:OFF");
                if (off != null) {
                    cfg.entries.put("hmi_hand_offsets:OFF", off.copy());
                    HMIEditorConfig.markDirty();
                }
            }
            // Runs whether or not anything was copied above; it writes nothing unless the config
            // was marked dirty.
            HMIEditorConfig.saveIfDirty();
        });
    }

    /**
     * An empty config returns early and leaves lastMainItemId and lastOffItemId unchanged, so a
     * later item change still triggers a sync.
     */
    private static void syncCurrentHandEntries(boolean forceSync) {
        HMIEditorConfig cfg = HMIEditorConfig.get();
        if (cfg.entries == null || cfg.entries.isEmpty()) {
            return;
        }

        lastMainItemId = syncHandEntries(cfg, class_1268.field_5808, lastMainItemId, forceSync);
        lastOffItemId = syncHandEntries(cfg, class_1268.field_5810, lastOffItemId, forceSync);
    }

    /**
     * Returns the item id to remember for this hand. When the id matches lastItemId and no full
     * sync is due, the keys are left alone; otherwise the item, hand-item and hand keys are synced
     * in that order.
     */
    private static String syncHandEntries(HMIEditorConfig cfg, class_1268 hand, String lastItemId, boolean forceSync) {
        class_1799 stack = RegistryUtil.getStackForHand(hand);
        String itemId = RegistryUtil.getItemId(stack);
        // itemId is the receiver here, so a null id from getItemId would throw; a null lastItemId
        // counts as a change.
        boolean itemChanged = !itemId.equals(lastItemId);
        if (!itemChanged && !forceSync) {
            return lastItemId;
        }

        String itemKey = RegistryUtil.getRegistryKey(hand, stack);
        String handItemKey = RegistryUtil.getHandItemRegistryKey(hand, stack);
        String handKey = RegistryUtil.getHandRegistryKey(hand);

        syncEntryIfPresent(cfg, itemKey);
        syncEntryIfPresent(cfg, handItemKey);
        syncEntryIfPresent(cfg, handKey);
        return itemId;
    }

    private static void syncEntryIfPresent(HMIEditorConfig cfg, String key) {
        if (key == null || key.isBlank()) {
            return;
        }

        ItemOffsets cfgOffsets = cfg.entries.get(key);
        if (cfgOffsets == null) {
            return;
        }

        // Skip the write when the registry already holds the same values
        ItemOffsets existing = RegistryUtil.readOffsets(key);
        // Offsets are compared by their CSV form, so matching CSV text counts as equal and causes
        // no registry write.
        if (existing != null && existing.toCsv().equals(cfgOffsets.toCsv())) {
            return;
        }

        RegistryUtil.writeOffsets(key, cfgOffsets.copy());
    }

    private static void syncGlobalRuntimeSettings() {
        HMIEditorConfig cfg = HMIEditorConfig.get();

        // A null handHeaviness defaults to 1.0 before clamping into [1.0, 2.0].
        double handWeight = cfg.handHeaviness == null ? 1.0 : cfg.handHeaviness.doubleValue();
        handWeight = clampHeaviness(handWeight);
        RegistryUtil.writeDouble(HAND_HEAVINESS_KEY, handWeight);

        syncItemOnlyHeavinessForHand(cfg, class_1268.field_5808);
        syncItemOnlyHeavinessForHand(cfg, class_1268.field_5810);
    }

    static double clampHeaviness(double value) {
        // Clamps into [1.0, 2.0]: 0.5 gives 1.0, 3.0 gives 2.0 and 1.4 stays 1.4; NaN passes
        // through because Math.min and Math.max return NaN.
        return Math.max(1.0, Math.min(2.0, value));
    }

    static String getItemOnlyHeavinessKey(String itemId) {
        // A null or blank id maps to minecraft:air, so null gives
        // hmi_item_fall_weight:minecraft:air.
        String normalized = (itemId == null || itemId.isBlank()) ? "minecraft:air" : itemId;
        return ITEM_ONLY_HEAVINESS_KEY + ":" + normalized;
    }

    private static void syncItemOnlyHeavinessForHand(HMIEditorConfig cfg, class_1268 hand) {
        if (cfg.itemHeavinessOnlyByItem == null) {
            return;
        }

        class_1799 stack = RegistryUtil.getStackForHand(hand);
        String itemId = RegistryUtil.getItemId(stack);
        // Items without a stored value get 1.0; only the keys of the two held items are refreshed
        // on each tick.
        double value = cfg.itemHeavinessOnlyByItem.getOrDefault(itemId, 1.0);
        value = clampHeaviness(value);

        RegistryUtil.writeDouble(getItemOnlyHeavinessKey(itemId), value);
    }
}
