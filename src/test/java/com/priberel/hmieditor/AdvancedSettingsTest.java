/*
 * Drives the Advanced settings screen through the shared game. It covers the axis scale and
 * heaviness sliders, resetting every pose behind a Yes/No prompt, and the bug report link behind
 * the same prompt. Each test checks the result in the registry the game reads and, once home has
 * closed the screens, in the saved config file.
 */
package com.priberel.hmieditor;

import static com.priberel.hmieditor.Game.assertPose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;

class AdvancedSettingsTest extends GameTest {
    @Test
    void scaleAndHeavinessSlidersWriteRegistryAndConfig() {
        game.openEditor("minecraft:diamond_sword");
        game.run("click Advanced");
        game.slide("Scale X:", 1, 0.5);
        game.slide("Scale Y:", 1, 0.25);
        game.slide("Scale Z:", 1, 0.75);
        // Only the three axis scales move: 0.5, 0.25 and 0.75 give 1.505, 0.7575 and 2.2525, that
        // is 0.01 + 2.99 × fraction, while Scale stays at 1.
        assertPose("0,0,0,0,0,0,1,1.505,0.7575,2.2525", game.pose("hmi_item_offsets:MAIN:minecraft:diamond_sword"));
        game.run("click Reset scale");
        assertPose(Game.DEFAULT_POSE, game.pose("hmi_item_offsets:MAIN:minecraft:diamond_sword"));

        game.slide("Hand heaviness", 1, 0.5);
        game.slide("Item heaviness", 1, 1.0);
        // Registry values are strings: hand heaviness at 0.5 reads 1.5, and item heaviness at 1.0
        // reads 2.0 under a key for this item alone.
        assertEquals("1.5", game.registry().get("hmi_fall_weight"));
        assertEquals("2.0", game.registry().get("hmi_item_fall_weight:minecraft:diamond_sword"));
        game.run("click Back");
        assertInstanceOf(HMIEditorScreen.class, game.screen());
        game.home();
        JsonObject saved = game.configFile();
        assertEquals(1.5, saved.get("handHeaviness").getAsDouble());
        assertEquals(2.0, saved.getAsJsonObject("itemHeavinessOnlyByItem").get("minecraft:diamond_sword").getAsDouble());
    }

    @Test
    void resetAllAsksFirstAndYesRemovesEveryPoseEntry() {
        game.openEditor("minecraft:bow");
        game.slide("Pos X:", 1, 0.75);
        game.slide("Pos X:", 2, 0.75);
        game.run("click Global");
        game.slide("Pos X:", 2, 0.75);
        // No must leave the poses alone, so the global hand pose slid to 0.75 still reads pos X
        // 1.0.
        game.run("click Advanced", "click Reset all poses", "click No");
        assertPose("1.0", game.pose("hmi_hand_offsets:MAIN"));

        String out = game.run("click Reset all poses", "click Yes");
        assertTrue(out.contains("action bar: All poses reset"), out);
        // run executes before widget is called, so the slider number is looked up on the editor
        // screen that Back returns to; its hand column Pos X now prints 0.000.
        assertTrue(game.run("click Back").contains(game.widget("Pos X:", 2) + ". Pos X: 0.000"));
        game.home();
        // Both hand keys leave the registry and the file, while the held bow's item key, checked
        // below, stays in the registry at the default pose.
        for (String key : new String[] {"hmi_hand_offsets:MAIN", "hmi_hand_item_offsets:MAIN:minecraft:bow"}) {
            assertFalse(game.registry().containsKey(key), key);
            assertFalse(game.configFile().getAsJsonObject("entries").has(key), key);
        }
        assertPose(Game.DEFAULT_POSE, game.pose("hmi_item_offsets:MAIN:minecraft:bow"));
    }

    @Test
    void reportABugOpensTheUrlOnlyOnYes() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        game.openEditor("minecraft:apple");
        // Standard output is captured because the opened link is printed there; the finally block
        // restores the original stream so later tests print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            game.run("click Advanced", "click Report a bug", "click No");
            assertFalse(printed.toString().contains("Opening URL"));
            game.run("click Report a bug", "click Yes");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Opening URL: https://support.example/report"));
        // Yes opens the link without leaving the settings screen.
        assertTrue(game.screen() instanceof ItemAdvancedSettingsScreen);
    }
}
