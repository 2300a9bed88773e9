/*
 * Tests the item pose column of the editor: sliders writing registry and config, the row reset
 * button, resetting the whole pose along with heaviness, finer slider steps while Shift and
 * Control are held, the refresh button and the hand switch.
 */
package com.priberel.hmieditor;

import static com.priberel.hmieditor.Game.DEFAULT_POSE;
import static com.priberel.hmieditor.Game.SLID_SEVEN;
import static com.priberel.hmieditor.Game.assertPose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import org.junit.jupiter.api.Test;

class ItemPoseTest extends GameTest {
    private static final String SWORD = "hmi_item_offsets:MAIN:minecraft:diamond_sword";

    @Test
    void slidersWriteTheItemPoseToRegistryAndConfig() {
        game.openEditor("minecraft:diamond_sword");
        game.slidePose(7, 1);
        assertPose(SLID_SEVEN, game.pose(SWORD));

        game.home();
        // Parses the saved entry back into ItemOffsets with Gson so it can be compared like a
        // registry pose.
        ItemOffsets saved = new Gson().fromJson(game.configFile().getAsJsonObject("entries").get(SWORD), ItemOffsets.class);
        assertPose(SLID_SEVEN, saved);
    }

    @Test
    void rowResetPutsOneValueBackAndResetPutsPoseAndHeavinessBack() {
        game.openEditor("minecraft:bow");
        game.slide("Pos X:", 1, 0.75);
        game.slide("Pos Y:", 1, 0.75);
        game.slide("Pos X:", 2, 0.75);
        // The widget right after the Pos Y slider is its row reset, so only pos Y returns to 0 and
        // pos X keeps 1.0.
        game.run("click " + (game.widget("Pos Y:", 1) + 1));
        assertPose("1.0,0.0", game.pose("hmi_item_offsets:MAIN:minecraft:bow"));

        game.run("click Advanced");
        game.slide("Hand heaviness", 1, 1.0);
        game.slide("Item heaviness", 1, 1.0);
        // Reset current pose also puts both heaviness values back to 1.0 and the hand item pose
        // back to default.
        game.run("click Back", "click Reset current pose");
        assertPose(DEFAULT_POSE, game.pose("hmi_item_offsets:MAIN:minecraft:bow"));
        assertPose(DEFAULT_POSE, game.pose("hmi_hand_item_offsets:MAIN:minecraft:bow"));
        assertEquals("1.0", game.registry().get("hmi_fall_weight"));
        assertEquals("1.0", game.registry().get("hmi_item_fall_weight:minecraft:bow"));
    }

    @Test
    void slidersOfEachScreenStepFinerWhileShiftAndControlAreHeld() {
        game.openEditor("minecraft:oak_planks");
        game.run("press shift");
        // 0.5003 lies just off the middle: on pos X, -2 to 2, it is 0.0012, shown as 0.001.
        assertTrue(game.slide("Pos X:", 1, 0.5003).contains("Pos X: 0.001"));
        game.run("press control");
        // On rot X, -180 to 180, the raw value would be 0.108; with both keys held it reads 0.110.
        assertTrue(game.slide("Rot X:", 1, 0.5003).contains("Rot X: 0.110"));
        game.run("click Hand editor");
        // The hand editor's sliders take the same fine step.
        assertTrue(game.slide("Rot X:", 1, 0.5003).contains("Rot X: 0.110"));
        game.run("click Back", "click Advanced");
        game.slide("Scale X:", 1, 0.5003);
        game.run("release shift", "release control");
        // Scale X unsnapped would be 0.01 + 2.99 × 0.5003 = 1.505897 but lands on exactly 1.5059;
        // both keys are released first so later slides are not fine-stepped.
        assertEquals(1.5059, game.pose("hmi_item_offsets:MAIN:minecraft:oak_planks").scaleX, 1e-9);
    }

    @Test
    void refreshReloadsFromTheRegistryAndTheHandSwitchMovesToTheOtherHand() {
        game.openEditor("minecraft:apple");
        game.run("hold off minecraft:oak_log");
        ItemOffsets changed = new ItemOffsets();
        changed.posX = 0.5;
        game.registry().put("hmi_item_offsets:MAIN:minecraft:apple", changed.toCsv());
        // The refresh button reloads the sliders from the registry entry written by hand above.
        assertTrue(game.run("click ↻").contains("Pos X: 0.500"));

        // Hand: Right moves the editor to the off hand, showing the log held there.
        String out = game.run("click Hand: Right");
        assertTrue(out.contains("ID: minecraft:oak_log"), out);
        assertTrue(out.contains("Key: hmi_item_offsets:OFF:minecraft:oak_log"), out);
        game.slide("Pos X:", 1, 0.25);
        assertPose("-1.0", game.pose("hmi_item_offsets:OFF:minecraft:oak_log"));
    }
}
