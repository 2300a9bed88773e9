package net.minecraft;

/** Stand-in for Minecraft's HangingSignItem. */
public class class_7707 extends class_1747 {
    public class_7707(class_2248 block) {
        super(block);
    }
}
