package net.minecraft;

import java.util.HashMap;

/** Stand-in for Minecraft's HeldItemRenderer, with the registry map that Hold My Items adds to it and reads. */
public class class_759 {
    public final HashMap<String, Object> registry = new HashMap<>();
}
