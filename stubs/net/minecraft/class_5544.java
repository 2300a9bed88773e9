package net.minecraft;

/** Stand-in for Minecraft's AbstractCandleBlock. */
public class class_5544 extends class_2248 {
}
