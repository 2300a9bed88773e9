/*
 * Checks work the game does outside the editor's own clicks: the timed autosave, pushing stored
 * poses into the registry on join, restoring entries for an item taken in hand, and saving hand
 * poses on leave. Registry keys are removed, cleared or written by hand so each test can see the
 * game restore or save them.
 */
package com.priberel.hmieditor;

import static com.priberel.hmieditor.Game.assertPose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BackgroundTest extends GameTest {
    @Test
    void autosavesAChangeWithinTenSeconds() {
        game.openEditor("minecraft:bow");
        game.slide("Pos X:", 1, 0.75);
        // Waits past the ten-second interval with the editor still open, so the entry can only
        // reach the file through autosave.
        game.run("wait 10.5");
        assertTrue(game.screen() instanceof HMIEditorScreen);
        assertTrue(game.configFile().getAsJsonObject("entries").has("hmi_item_offsets:MAIN:minecraft:bow"));
    }

    @Test
    void afterJoiningEveryStoredPoseIsPushedIntoTheRegistry() {
        game.openEditor("minecraft:apple");
        game.slide("Pos X:", 1, 0.75);
        game.slide("Pos Y:", 2, 0.75);
        game.home();
        // Holding stone before leaving means the apple entries come back from stored config on
        // join, not because the apple is held.
        game.run("hold main minecraft:stone", "leave");
        game.registry().clear();
        game.run("join");
        assertPose("1.0", game.pose("hmi_item_offsets:MAIN:minecraft:apple"));
        assertPose("0,1.0", game.pose("hmi_hand_item_offsets:MAIN:minecraft:apple"));
    }

    @Test
    void heldItemsKeepTheirEntriesAndHeavinessInTheRegistry() {
        game.openEditor("minecraft:oak_log");
        game.slide("Pos X:", 1, 0.75);
        game.run("click Advanced");
        game.slide("Item heaviness", 1, 1.0);
        game.home();
        game.run("hold main minecraft:stone");
        game.registry().remove("hmi_item_offsets:MAIN:minecraft:oak_log");
        game.registry().remove("hmi_item_fall_weight:minecraft:oak_log");
        // Taking the log in hand again restores both its pose and its heaviness, where the slider
        // at 1.0 reads 2.0.
        game.run("hold main minecraft:oak_log");
        assertPose("1.0", game.pose("hmi_item_offsets:MAIN:minecraft:oak_log"));
        assertEquals("2.0", game.registry().get("hmi_item_fall_weight:minecraft:oak_log"));
    }

    @Test
    void leavingStoresTheHandPosesAndSavesThem() {
        game.home();
        ItemOffsets handPose = new ItemOffsets();
        handPose.posZ = 0.25;
        // Written straight into the registry, bypassing the editor, so only leave can carry it
        // into the file.
        game.registry().put("hmi_hand_offsets:OFF", handPose.toCsv());
        game.run("leave");
        assertEquals(0.25, game.configFile().getAsJsonObject("entries").getAsJsonObject("hmi_hand_offsets:OFF").get("posZ").getAsDouble());
        // Rejoins, since all tests of the class share this one game.
        game.run("join");
    }
}
