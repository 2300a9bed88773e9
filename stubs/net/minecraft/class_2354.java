package net.minecraft;

/** Stand-in for Minecraft's FenceBlock. */
public class class_2354 extends class_2248 {
}
