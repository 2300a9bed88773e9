package net.minecraft;

/** Stand-in for Minecraft's Window: the text-mode game has one window, with handle 1. */
public class class_1041 {
    public long method_4490() {
        // A fixed handle, not a GLFW window pointer.
        return 1L;
    }
}
