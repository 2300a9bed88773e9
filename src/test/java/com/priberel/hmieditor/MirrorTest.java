/*
 * Tests the mirror option of Advanced settings. While it is on, the right hand's item pose, hand
 * item pose and global hand pose are written mirrored onto the left hand keys. Turning it off puts
 * back the left hand entries kept from before.
 */
package com.priberel.hmieditor;

import static com.priberel.hmieditor.Game.assertPose;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MirrorTest extends GameTest {
    /** The slid poses with pos X, rot Y and rot Z negated. */
    private static final String MIRRORED = "-1.0,0.5,-1.0,90.0,-45.0,90.0,3.0,1.0,1.0,1.0";
    /**
     * Like MIRRORED but with the axis scales 1.505, 0.7575 and 2.2525 that the ten-slider hand
     * editor also sets.
     */
    private static final String MIRRORED_ALL = "-1.0,0.5,-1.0,90.0,-45.0,90.0,3.0,1.505,0.7575,2.2525";

    @Test
    void mirrorWritesRightPosesMirroredToTheLeftAndRestoresTheLeftWhenTurnedOff() {
        game.openEditor("minecraft:bow");
        // The bow is held in both hands; Hand: Right moves the editor to the left hand, whose pos
        // Y is set to 1.0 before Hand: Left switches back.
        game.run("hold off minecraft:bow", "click Hand: Right");
        game.slide("Pos Y:", 1, 0.75);
        game.run("click Hand: Left");
        game.slidePose(7, 1);
        game.slidePose(7, 2);
        game.run("click Global");
        game.slidePose(7, 2);

        // The label shows the current state, so clicking OFF turns mirroring on and at once writes
        // all three left poses, keeping the old left item entry in the backup map.
        game.run("click Advanced", "click Mirror right to left: OFF");
        assertPose(MIRRORED, game.pose("hmi_item_offsets:OFF:minecraft:bow"));
        assertPose(MIRRORED, game.pose("hmi_hand_item_offsets:OFF:minecraft:bow"));
        assertPose(MIRRORED, game.pose("hmi_hand_offsets:OFF"));
        assertTrue(HMIEditorConfig.get().mirrorRightToLeftBackupOffEntries.containsKey("hmi_item_offsets:OFF:minecraft:bow"));

        // With mirroring on, each later right-hand edit is copied mirrored: item and global hand
        // poses first, then the item's hand pose, then both again from the hand editor.
        game.run("click Back", "click Reset current pose");
        game.slidePose(7, 1);
        game.slidePose(7, 2);
        assertPose(MIRRORED, game.pose("hmi_item_offsets:OFF:minecraft:bow"));
        assertPose(MIRRORED, game.pose("hmi_hand_offsets:OFF"));
        game.run("click Item", "click Reset hand pose");
        game.slidePose(7, 2);
        assertPose(MIRRORED, game.pose("hmi_hand_item_offsets:OFF:minecraft:bow"));
        game.run("click Hand editor", "click Reset hand pose");
        game.slidePose(10, 1);
        assertPose(MIRRORED_ALL, game.pose("hmi_hand_item_offsets:OFF:minecraft:bow"));
        game.run("click Global", "click Reset hand pose");
        game.slidePose(10, 1);
        assertPose(MIRRORED_ALL, game.pose("hmi_hand_offsets:OFF"));

        game.run("click Back", "click Advanced", "click Mirror right to left: ON");
        // Turning it off restores the left item pose with its pos Y 1.0 and drops the left hand
        // keys, which did not exist before; the right global hand pose keeps SLID_POSE.
        assertPose("0,1.0,0,0,0,0,1", game.pose("hmi_item_offsets:OFF:minecraft:bow"));
        assertFalse(game.registry().containsKey("hmi_hand_item_offsets:OFF:minecraft:bow"));
        assertFalse(game.registry().containsKey("hmi_hand_offsets:OFF"));
        assertPose(Game.SLID_POSE, game.pose("hmi_hand_offsets:MAIN"));

        // Mirroring is turned on again while the editor shows the left hand, and the Scale X slide
        // then sets 1.505 on the mirrored left pose.
        game.run("click Back", "click Hand: Right", "click Advanced", "click Mirror right to left: OFF");
        game.slide("Scale X:", 1, 0.5);
        assertPose("-1.0,0.5,-1.0,90.0,-45.0,90.0,3.0,1.505", game.pose("hmi_item_offsets:OFF:minecraft:bow"));
    }
}
