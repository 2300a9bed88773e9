package net.minecraft;

/** Stand-in for Minecraft's PressurePlateBlock. */
public class class_2440 extends class_2248 {
}
