package net.minecraft;

/** Stand-in for Minecraft's BoatItem. */
public class class_1749 extends class_1792 {
}
