package net.minecraft;

/** Stand-in for Minecraft's StairsBlock. */
public class class_2510 extends class_2248 {
}
