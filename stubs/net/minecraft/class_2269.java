package net.minecraft;

/** Stand-in for Minecraft's ButtonBlock. */
public class class_2269 extends class_2248 {
}
