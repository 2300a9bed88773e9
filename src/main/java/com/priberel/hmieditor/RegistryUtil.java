package com.priberel.hmieditor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_759;
import net.minecraft.class_7923;

/**
 * Stores editor values in a HashMap field of the held item renderer, found via reflection.
 *
 * If no such field can be reached we fall back to a local in-memory HashMap so that
 * coordinates work for the current session without crashing.
 */
public final class RegistryUtil {

    private RegistryUtil() {}

    // -----------------------------------------------------------------------
    // Registry access (best-effort)
    // -----------------------------------------------------------------------

    /** Local fallback registry – used when the renderer map is unavailable. */
    private static final Map<String, Object> localRegistry = new HashMap<>();

    /** Cached handle to the renderer's map field. */
    private static Field registryField;

    /**
     * The field is looked up once and then cached. Which map is returned can change between calls,
     * depending on whether the renderer exists at that moment.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> getRegistry() {
        try {
            class_310 client = class_310.method_1551();
            class_759 renderer = (client.field_1773 != null) ? client.field_1773.field_4012 : null;
            if (renderer != null) {
                if (registryField == null) {
                    try {
                        registryField = class_759.class.getDeclaredField("registry");
                    } catch (NoSuchFieldException e) {
                        // Try to find any HashMap field
                        for (Field f : class_759.class.getDeclaredFields()) {
                            // Takes the first declared field whose type is exactly HashMap. A
                            // field declared as Map or LinkedHashMap does not match.
                            if (f.getType() == HashMap.class) {
                                registryField = f;
                                break;
                            }
                        }
                    }
                }
                if (registryField != null) {
                    registryField.setAccessible(true);
                    // The cast is unchecked, so the map may hold other key and value types.
                    // Readers here check with instanceof.
                    Map<String, Object> reg = (Map<String, Object>) registryField.get(renderer);
                    if (reg != null) return reg;
                }
            }
        } catch (Exception ignored) {}
        return localRegistry;
    }

    // -----------------------------------------------------------------------
    // Key helpers
    // -----------------------------------------------------------------------

    /**
     * Returns the base item ID for the given stack.
     * Returns "minecraft:air" if the stack is null or empty.
     */
    public static String getItemId(class_1799 stack) {
        // All empty stacks share one id, so every empty hand maps to the same item key.
        if (stack == null || stack.method_7960()) return "minecraft:air";
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    /**
     * Builds the registry key for a per-hand/item pair.
     * Format: "hmi_item_offsets:MAIN:minecraft:diamond_sword"
     */
    public static String getRegistryKey(
            class_1268 hand,
            class_1799 stack) {
        // Any hand other than field_5810 maps to "MAIN".
        String handKey = (hand == class_1268.field_5810) ? "OFF" : "MAIN";
        return "hmi_item_offsets:" + handKey + ":" + getItemId(stack);
    }

    /** Builds the registry key for a hand-only pose. */
    public static String getHandRegistryKey(class_1268 hand) {
        String handKey = (hand == class_1268.field_5810) ? "OFF" : "MAIN";
        return "hmi_hand_offsets:" + handKey;
    }

    /**
     * Builds the registry key for a per-hand/item pose.
     * Format: "hmi_hand_item_offsets:MAIN:minecraft:diamond_sword"
     */
    public static String getHandItemRegistryKey(
            class_1268 hand,
            class_1799 stack) {
        String handKey = (hand == class_1268.field_5810) ? "OFF" : "MAIN";
        return "hmi_hand_item_offsets:" + handKey + ":" + getItemId(stack);
    }

    // -----------------------------------------------------------------------
    // Read / Write
    // -----------------------------------------------------------------------

    /**
     * Reads stored offsets for the given key.
     * Returns null when no entry exists.
     */
    public static ItemOffsets readOffsets(String regKey) {
        Object raw = getRegistry().get(regKey);
        // Only String values are parsed. A value of any other type under the key reads as absent.
        if (raw instanceof String s) return ItemOffsets.fromCsv(s);
        return null;
    }

    /**
     * Stores offsets under the given key.
     * Does nothing when the offsets are null.
     */
    public static void writeOffsets(String regKey, ItemOffsets offsets) {
        if (offsets == null) return;
        // Clamps the caller's object in place before serializing it.
        offsets.clamp();
        getRegistry().put(regKey, offsets.toCsv());
    }

    /**
     * Reads a double value from registry by key.
     * Returns defaultValue when nothing is stored or parsing fails.
     */
    public static double readDouble(String regKey, double defaultValue) {
        Object raw = getRegistry().get(regKey);
        // Accepts a Number as well as a String, since writeDouble stores text.
        if (raw instanceof Number n) {
            return n.doubleValue();
        }
        if (raw instanceof String s) {
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Writes a double value to registry by key.
     */
    public static void writeDouble(String regKey, double value) {
        // Stored as text, e.g. 1.5 becomes "1.5".
        getRegistry().put(regKey, Double.toString(value));
    }

    /**
     * Removes any stored per-item offsets for the given key.
     * Safe to call on missing keys.
     */
    public static void removeOffsets(String regKey) {
        if (regKey == null || regKey.isBlank()) return;
        getRegistry().remove(regKey);
    }

    /** @return The ItemStack currently held in the given hand. */
    public static class_1799 getStackForHand(class_1268 hand) {
        class_310 client = class_310.method_1551();
        // With no player, this returns field_8037 rather than null.
        if (client.field_1724 == null) return class_1799.field_8037;
        return client.field_1724.method_5998(hand);
    }

    /**
     * Removes all pose-related entries managed by HMI Editor from registry.
     * Scopes:
     *   - item offsets: hmi_item_offsets:*
     *   - hand offsets: hmi_hand_offsets:*
     *   - hand-item offsets: hmi_hand_item_offsets:*
     *
     * Keys are collected first to avoid ConcurrentModification issues.
     *
     * @return Number of removed entries.
     */
    public static int clearAllPoseOffsets() {
        int removed = 0;
        for (Object keyObj : new ArrayList<>(getRegistry().keySet())) {
            // Keys of other types in the shared map are skipped.
            if (!(keyObj instanceof String key)) continue;
            if (isPoseRegistryKey(key)) {
                getRegistry().remove(key);
                removed++;
            }
        }
        return removed;
    }

    /**
     * Scope override keys ("hmi_hand_scope_force:") are not pose keys, so clearAllPoseOffsets
     * keeps them.
     */
    public static boolean isPoseRegistryKey(String key) {
        return key != null
                && (key.startsWith("hmi_item_offsets:")
                || key.startsWith("hmi_hand_offsets:")
                || key.startsWith("hmi_hand_item_offsets:"));
    }

    /**
     * Stores a temporary per-session hand-pose scope override for a hand.
     * A null or blank scope removes the override.
     */
    public static void setHandScopeOverride(class_1268 hand, String scope) {
        String handKey = (hand == class_1268.field_5810) ? "OFF" : "MAIN";
        String key = "hmi_hand_scope_force:" + handKey;
        if (scope == null || scope.isBlank()) {
            getRegistry().remove(key);
        } else {
            getRegistry().put(key, scope);
        }
    }

    /**
     * Removes temporary hand-pose scope override for a hand.
     */
    public static void clearHandScopeOverride(class_1268 hand) {
        setHandScopeOverride(hand, null);
    }
}
