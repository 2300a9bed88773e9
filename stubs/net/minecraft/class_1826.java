package net.minecraft;

/** Stand-in for Minecraft's SpawnEggItem. */
public class class_1826 extends class_1792 {
}
