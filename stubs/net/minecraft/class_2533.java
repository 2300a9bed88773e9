package net.minecraft;

/** Stand-in for Minecraft's TrapdoorBlock. */
public class class_2533 extends class_2248 {
}
