package net.minecraft;

/** Stand-in for Minecraft's DoorBlock. */
public class class_2323 extends class_2248 {
}
