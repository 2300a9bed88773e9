package com.priberel.hmieditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.client.main.Main;

/** Drives the game stand-in as a player does: one game per test class, since the mod keeps static state. */
final class Game {
    /** The sliders of a pose, the fractions they are slid to, and the pose that gives. */
    static final String[] POSE_SLIDERS = {"Pos X:", "Pos Y:", "Pos Z:", "Rot X:", "Rot Y:", "Rot Z:", "Scale:", "Scale X:", "Scale Y:", "Scale Z:"};
    /**
     * These run parallel to POSE_SLIDERS. With pos on -2..2, rot on -180..180 and scale on
     * 0.01..3, fraction 0.75 gives 1.0 and 90, 0.625 gives 0.5 and 45, 0.25 gives -1.0 and -90,
     * and 1.0 gives 3.0.
     */
    static final double[] FRACTIONS = {0.75, 0.625, 0.25, 0.75, 0.625, 0.25, 1.0, 0.5, 0.25, 0.75};
    static final String SLID_POSE = "1.0,0.5,-1.0,90.0,45.0,-90.0,3.0,1.505,0.7575,2.2525";
    /**
     * Only the first seven sliders are moved, so the axis scales keep 1.0.
     */
    static final String SLID_SEVEN = "1.0,0.5,-1.0,90.0,45.0,-90.0,3.0,1.0,1.0,1.0";
    static final String DEFAULT_POSE = new ItemOffsets().toCsv();

    final Path dir;
    private final Main main;

    Game(Path dir) {
        this.dir = dir;
        try {
            this.main = new Main(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the commands in turn and returns what the last one printed. */
    String run(String... commands) {
        String out = "";
        for (String command : commands) {
            // Only the last output is kept.
            out = main.run(command);
        }
        return out;
    }

    /** Closes every open screen. */
    void home() {
        // Stops after five presses even if a screen is still open.
        for (int i = 0; i < 5 && screen() != null; i++) {
            run("key escape");
        }
    }

    /** Opens the editor for ITEM in the main hand. */
    void openEditor(String item) {
        home();
        run("hold main " + item, "key n");
    }

    class_437 screen() {
        return class_310.method_1551().field_1755;
    }

    /** The number of the n-th (from 1) widget of the open screen whose text starts with label. */
    int widget(String label, int nth) {
        List<class_339> widgets = screen().children();
        // The number is 1-based, as the slide and click commands take it; nth is counted down on
        // each match.
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).method_25369().getString().startsWith(label) && --nth == 0) return i + 1;
        }
        throw new AssertionError("No widget " + label + " on " + screen().getTitle().getString());
    }

    String slide(String label, int nth, double fraction) {
        return run("slide " + widget(label, nth) + " " + fraction);
    }

    /** Slides the first count pose sliders whose n-th occurrence is on the screen. */
    void slidePose(int count, int nth) {
        for (int i = 0; i < count; i++) {
            slide(POSE_SLIDERS[i], nth, FRACTIONS[i]);
        }
    }

    static void assertPose(String expectedCsv, ItemOffsets actual) {
        assertNotNull(actual);
        String[] expected = expectedCsv.split(",");
        String[] got = actual.toCsv().split(",");
        // Only as many values as expectedCsv holds are checked, each within 0.003; "1.0" checks
        // Pos X alone.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Double.parseDouble(expected[i]), Double.parseDouble(got[i]), 0.003, "value " + (i + 1) + " of " + actual.toCsv());
        }
    }

    Map<String, Object> registry() {
        return class_310.method_1551().field_1773.field_4012.registry;
    }

    ItemOffsets pose(String key) {
        // Registry values are CSV strings. A missing key gives null, which assertPose rejects.
        return ItemOffsets.fromCsv((String) registry().get(key));
    }

    JsonObject configFile() {
        try {
            // This reads the file on disk, so changes that are not yet saved are not seen.
            return JsonParser.parseString(Files.readString(dir.resolve("config/hmieditor.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
