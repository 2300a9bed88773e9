/*
 * Holds one pose as ten doubles and converts it to and from a line of ten comma-separated numbers
 * in field order. fromCsv does not clamp, so parsed values may lie outside the slider ranges until
 * clamp is called.
 */
package com.priberel.hmieditor;

/**
 * One first-person pose: position, rotation and scale, as Hold My Items reads it from the registry.
 */
public class ItemOffsets {
    public double posX = 0.0;
    public double posY = 0.0;
    public double posZ = 0.0;
    public double rotX = 0.0;
    public double rotY = 0.0;
    public double rotZ = 0.0;
    public double scale = 1.0;
    public double scaleX = 1.0;
    public double scaleY = 1.0;
    public double scaleZ = 1.0;

    public ItemOffsets copy() {
        // Doubles are values, so the two objects change independently afterwards.
        ItemOffsets copy = new ItemOffsets();
        copy.posX = posX;
        copy.posY = posY;
        copy.posZ = posZ;
        copy.rotX = rotX;
        copy.rotY = rotY;
        copy.rotZ = rotZ;
        copy.scale = scale;
        copy.scaleX = scaleX;
        copy.scaleY = scaleY;
        copy.scaleZ = scaleZ;
        return copy;
    }

    /** Keeps every value in the range of its slider. */
    public void clamp() {
        posX = clamp(posX, -2.0, 2.0);
        posY = clamp(posY, -2.0, 2.0);
        posZ = clamp(posZ, -2.0, 2.0);
        rotX = clamp(rotX, -180.0, 180.0);
        rotY = clamp(rotY, -180.0, 180.0);
        rotZ = clamp(rotZ, -180.0, 180.0);
        scale = clamp(scale, 0.01, 3.0);
        scaleX = clamp(scaleX, 0.01, 3.0);
        scaleY = clamp(scaleY, 0.01, 3.0);
        scaleZ = clamp(scaleZ, 0.01, 3.0);
    }

    private static double clamp(double value, double min, double max) {
        // clamp(5.0, -2.0, 2.0) gives Math.min(2.0, 5.0) = 2.0, then Math.max(-2.0, 2.0) = 2.0; a
        // NaN passes through unchanged.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The registry form: "posX,posY,posZ,rotX,rotY,rotZ,scale,scaleX,scaleY,scaleZ".
     * Double.toString does not depend on the locale.
     */
    public String toCsv() {
        // Double.toString writes 0.0001 as 1.0E-4, which parseDouble reads back, so each value
        // survives the round trip exactly.
        return posX + "," + posY + "," + posZ + ","
                + rotX + "," + rotY + "," + rotZ + ","
                + scale + "," + scaleX + "," + scaleY + "," + scaleZ;
    }

    /** Reads the registry form back; null when the string is not one. */
    public static ItemOffsets fromCsv(String csv) {
        if (csv == null) return null;
        // split drops trailing empty strings, so a line ending in empty fields yields fewer than
        // ten parts and fails the count; an empty field in the middle fails parsing instead.
        String[] parts = csv.split(",");
        if (parts.length != 10) return null;
        double[] v = new double[10];
        try {
            for (int i = 0; i < 10; i++) {
                // trim accepts spaces around commas; "NaN" and "Infinity" also parse.
                v[i] = Double.parseDouble(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        ItemOffsets offsets = new ItemOffsets();
        offsets.posX = v[0];
        offsets.posY = v[1];
        offsets.posZ = v[2];
        offsets.rotX = v[3];
        offsets.rotY = v[4];
        offsets.rotZ = v[5];
        offsets.scale = v[6];
        offsets.scaleX = v[7];
        offsets.scaleY = v[8];
        offsets.scaleZ = v[9];
        return offsets;
    }
}
