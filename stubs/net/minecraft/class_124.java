package net.minecraft;

/** Stand-in for Minecraft's Formatting: the colours HMI Editor uses. */
public enum class_124 {
    field_1054,
    field_1060,
    field_1061,
    field_1065,
    field_1075
}
