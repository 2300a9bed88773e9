package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Minecraft's InputUtil: a key is down while the game's player holds it (Shift, Control). */
public final class class_3675 {
    public static final Set<Integer> HELD = new HashSet<>();

    /**
     * Ignores the window handle, unlike the game.
     */
    public static boolean method_15987(long handle, int code) {
        return HELD.contains(code);
    }

    public enum class_307 {
        field_1668
    }
}
