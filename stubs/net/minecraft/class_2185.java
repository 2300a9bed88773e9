package net.minecraft;

/** Stand-in for Minecraft's AbstractBannerBlock. */
public class class_2185 extends class_2248 {
}
