package net.minecraft;

/** Stand-in for Minecraft's InputUtil. No key stays held between the game's commands. */
public final class class_3675 {
    public static boolean method_15987(long handle, int code) {
        return false;
    }

    public enum class_307 {
        field_1668
    }
}
