package net.minecraft;

/** Stand-in for Minecraft's GameRenderer. */
public class class_757 {
    public final class_759 field_4012 = new class_759();
}
