/*
 * Tests the hand pose sliders. The item editor's second column writes the hand pose for the held
 * item or, after Global, for the whole hand. The separate hand pose editor puts a scope override
 * for the edited hand into the registry, ITEM or GLOBAL, while it is open. Back or Close removes
 * that override.
 */
package com.priberel.hmieditor;

import static com.priberel.hmieditor.Game.DEFAULT_POSE;
import static com.priberel.hmieditor.Game.SLID_POSE;
import static com.priberel.hmieditor.Game.SLID_SEVEN;
import static com.priberel.hmieditor.Game.assertPose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class HandPoseTest extends GameTest {
    private static final String OVERRIDE = "hmi_hand_scope_force:MAIN";

    @Test
    void editorHandColumnWritesTheItemOrGlobalHandPoseAndResetClearsIt() {
        game.openEditor("minecraft:diamond_sword");
        // The second occurrence of each slider is the hand column, so only the hand item pose
        // changes and the item pose stays default.
        game.slidePose(7, 2);
        assertPose(SLID_SEVEN, game.pose("hmi_hand_item_offsets:MAIN:minecraft:diamond_sword"));
        assertPose(DEFAULT_POSE, game.pose("hmi_item_offsets:MAIN:minecraft:diamond_sword"));

        game.run("click Global");
        game.slide("Pos X:", 2, 0.25);
        // Pos X at 0.25 gives -1.0 on the global hand pose.
        assertPose("-1.0,0.0", game.pose("hmi_hand_offsets:MAIN"));
        game.run("click Reset hand pose");
        assertPose(DEFAULT_POSE, game.pose("hmi_hand_offsets:MAIN"));
        // Resetting the global hand pose leaves the item's hand pose as slid.
        assertPose(SLID_SEVEN, game.pose("hmi_hand_item_offsets:MAIN:minecraft:diamond_sword"));
    }

    @Test
    void handPoseEditorSetsTheScopeOverrideWhileOpenAndBackOrCloseRemoveIt() {
        game.openEditor("minecraft:bow");
        game.run("click Hand editor");
        assertEquals("ITEM", game.registry().get(OVERRIDE));
        // The hand editor has a single column of all ten sliders, so this writes SLID_POSE
        // including the axis scales.
        game.slidePose(10, 1);
        assertPose(SLID_POSE, game.pose("hmi_hand_item_offsets:MAIN:minecraft:bow"));
        game.run("click Reset hand pose");
        assertPose(DEFAULT_POSE, game.pose("hmi_hand_item_offsets:MAIN:minecraft:bow"));

        game.run("click Global");
        assertEquals("GLOBAL", game.registry().get(OVERRIDE));
        game.slide("Scale X:", 1, 0.5);
        assertPose("0,0,0,0,0,0,1,1.505", game.pose("hmi_hand_offsets:MAIN"));
        // Switching hands sets the override for the off hand too, keeping GLOBAL.
        game.run("click Hand: Right");
        assertEquals("GLOBAL", game.registry().get("hmi_hand_scope_force:OFF"));

        game.run("click Back");
        assertInstanceOf(HMIEditorScreen.class, game.screen());
        // Back removes the overrides of both hands.
        assertFalse(game.registry().containsKey(OVERRIDE) || game.registry().containsKey("hmi_hand_scope_force:OFF"));
        game.run("click Hand editor", "click Close");
        assertNull(game.screen());
        assertFalse(game.registry().containsKey(OVERRIDE));
    }
}
