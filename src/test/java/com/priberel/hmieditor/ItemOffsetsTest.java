/*
 * Unit tests of ItemOffsets alone: the ten-value CSV form read and written under a locale whose
 * decimals use a comma, null for input that cannot be read, and clamping into the slider ranges.
 */
package com.priberel.hmieditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ItemOffsetsTest {
    @Test
    void csvKeepsTheTenValuesInOrderInEveryLocale() {
        Locale previous = Locale.getDefault();
        // The German locale formats decimals with a comma, which would clash with the
        // comma-separated fields if the format followed the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            ItemOffsets pose = ItemOffsets.fromCsv("1.5,-0.25,0.125,90.0,-45.5,180.0,2.0,0.5,1.25,3.0");
            assertEquals(1.5, pose.posX);
            assertEquals(-0.25, pose.posY);
            assertEquals(0.125, pose.posZ);
            assertEquals(90.0, pose.rotX);
            assertEquals(-45.5, pose.rotY);
            assertEquals(180.0, pose.rotZ);
            assertEquals(2.0, pose.scale);
            assertEquals(0.5, pose.scaleX);
            assertEquals(1.25, pose.scaleY);
            assertEquals(3.0, pose.scaleZ);
            assertEquals("1.5,-0.25,0.125,90.0,-45.5,180.0,2.0,0.5,1.25,3.0", pose.copy().toCsv());
        } finally {
            Locale.setDefault(previous);
        }
    }

    @Test
    void unreadableCsvGivesNull() {
        assertNull(ItemOffsets.fromCsv(null));
        // Seven values are too few and x is not a number; both give null, as a null string does.
        assertNull(ItemOffsets.fromCsv("0,0,0,0,0,0,1"));
        assertNull(ItemOffsets.fromCsv("0,0,x,0,0,0,1,1,1,1"));
    }

    @Test
    void clampKeepsEachValueInItsSliderRange() {
        ItemOffsets pose = ItemOffsets.fromCsv("5,-5,1.5,200,-200,90,0,9,-1,2");
        pose.clamp();
        // Each value is pulled into its range, pos -2 to 2, rotation -180 to 180, scales 0.01 to
        // 3: 5 becomes 2.0, 200 becomes 180.0, 0 and -1 become 0.01 and 9 becomes 3.0.
        assertEquals("2.0,-2.0,1.5,180.0,-180.0,90.0,0.01,3.0,0.01,2.0", pose.toCsv());
    }
}
