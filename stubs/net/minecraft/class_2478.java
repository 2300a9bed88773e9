package net.minecraft;

/** Stand-in for Minecraft's AbstractSignBlock. */
public class class_2478 extends class_2248 {
}
