package net.minecraft;

/** Stand-in for Minecraft's BannerItem. */
public class class_1746 extends class_1747 {
    public class_1746(class_2248 block) {
        super(block);
    }
}
