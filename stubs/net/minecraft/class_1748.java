package net.minecraft;

/** Stand-in for Minecraft's BedItem. */
public class class_1748 extends class_1747 {
    public class_1748(class_2248 block) {
        super(block);
    }
}
