package net.minecraft;

/** Stand-in for Minecraft's SlabBlock. */
public class class_2482 extends class_2248 {
}
