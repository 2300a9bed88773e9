package net.minecraft;

/** Stand-in for Minecraft's SignItem. */
public class class_1822 extends class_1747 {
    public class_1822(class_2248 block) {
        super(block);
    }
}
