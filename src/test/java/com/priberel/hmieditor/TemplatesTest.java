/*
 * Tests templates, which store an item pose, both hands' hand poses and the item heaviness under a
 * name. The first test checks what a template saves and which names are refused. The second fills
 * the list with ten templates and walks through sorting, favourites, scrolling, search, rename,
 * delete and apply, reading the list straight from the screen's widgets.
 */
package com.priberel.hmieditor;

import static com.priberel.hmieditor.Game.assertPose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import net.minecraft.class_339;
import org.junit.jupiter.api.Test;

class TemplatesTest extends GameTest {
    /**
     * Runs the create dialog with the given name and returns what Save printed, where the action
     * bar message appears.
     */
    private static String create(String name) {
        return game.run("click Create template", "click Template name", "type " + name, "click Save");
    }

    /** The template list as shown, without the selection mark and the favourite star. */
    private static List<String> listed() {
        List<String> names = new ArrayList<>();
        // Children 1 to 8 are the eight visible list rows; a row showing - is an empty slot and is
        // skipped.
        for (class_339 row : game.screen().children().subList(1, 9)) {
            String text = row.method_25369().getString().replace("> ", "").replace("§e* §r", "*");
            if (!text.equals("-")) names.add(text);
        }
        return names;
    }

    @Test
    void createKeepsItemPoseBothHandPosesAndItemHeavinessAndRefusesEmptyOrTakenNames() {
        game.openEditor("minecraft:diamond_sword");
        // The sword in the off hand gives that hand its own keys, so the template also gets an off
        // hand pose.
        game.run("hold off minecraft:diamond_sword");
        game.slide("Pos X:", 1, 0.75);
        game.slide("Pos Y:", 2, 0.75);
        game.run("click Hand: Right");
        // The off hand's hand pos Z at 0.25 is -1.0.
        game.slide("Pos Z:", 2, 0.25);
        game.run("click Hand: Left", "click Advanced");
        game.slide("Item heaviness", 1, 1.0);
        game.run("click Back");

        // Saving with no name typed is refused, and Back then leaves the dialog before the named
        // creations.
        assertTrue(game.run("click Create template", "click Save").contains("action bar: The name is empty"));
        game.run("click Back");
        assertTrue(create("Sword").contains("action bar: Template created"));
        assertTrue(create("Sword").contains("action bar: A template with this name already exists"));

        JsonObject saved = game.configFile();
        assertEquals(1.0, saved.getAsJsonObject("templates").getAsJsonObject("Sword").get("posX").getAsDouble(), 0.001);
        assertEquals(1.0, saved.getAsJsonObject("templateHandPosesMain").getAsJsonObject("Sword").get("posY").getAsDouble(), 0.001);
        assertEquals(-1.0, saved.getAsJsonObject("templateHandPosesOff").getAsJsonObject("Sword").get("posZ").getAsDouble(), 0.001);
        // The item heaviness slider at 1.0 was saved as 2.0.
        assertEquals(2.0, saved.getAsJsonObject("templateItemHeavinessOnly").get("Sword").getAsDouble(), 0.001);
    }

    @Test
    void listSearchesSortsWithFavouritesFirstScrollsRenamesDeletesAndApplies() throws Exception {
        // Empties the templates kept in memory so the list holds only the ten made here.
        HMIEditorConfig.get().templates.clear();
        game.openEditor("minecraft:apple");
        for (String name : new String[] {"beta", "Alpha", "gamma", "t4", "t5", "t6", "t7", "t8", "t9"}) {
            create(name);
            // The pause gives each template a distinct creation time, which the newest-first order
            // needs.
            Thread.sleep(3);
        }
        game.slide("Pos X:", 1, 0.75);
        game.slide("Pos Y:", 2, 0.75);
        // Only t10 holds a pose: item pos X 1.0 and hand pos Y 1.0.
        create("t10");
        game.run("click Reset current pose", "click Templates");
        // The first order is by name ignoring case, where t10 sorts before t4 as text, and eight
        // rows show.
        assertEquals(List.of("Alpha", "beta", "gamma", "t10", "t4", "t5", "t6", "t7"), listed());
        game.run("click Sort");
        // One Sort gives reverse name order, a second gives newest first with t10 made last, and a
        // third returns to name order.
        assertEquals(List.of("t9", "t8", "t7", "t6", "t5", "t4", "t10", "gamma"), listed());
        game.run("click Sort");
        assertEquals(List.of("t10", "t9", "t8", "t7", "t6", "t5", "t4", "gamma"), listed());
        game.run("click Sort", "click beta", "click Favourite");
        // A favourite goes above all others, which keep name order.
        assertEquals(List.of("*beta", "Alpha", "gamma", "t10", "t4", "t5", "t6", "t7"), listed());
        // One scroll step down shows rows 2 to 9 of 10.
        assertTrue(game.run("scroll -1").contains("2-9 / 10"));
        assertEquals(List.of("Alpha", "gamma", "t10", "t4", "t5", "t6", "t7", "t8"), listed());

        game.run("click Search", "type AM");
        // AM matches only gamma, so search ignores case.
        assertEquals(List.of("gamma"), listed());
        // Two backspaces clear the search; the five below empty the new name field that held
        // Alpha.
        game.run("key backspace", "key backspace", "click Alpha", "click New name");
        for (int i = 0; i < 5; i++) game.run("key backspace");
        assertTrue(game.run("click Rename").contains("action bar: The name is empty"));
        assertTrue(game.run("click New name", "type gamma", "click Rename").contains("action bar: A template with this name already exists"));
        // Dropping the last letter of gamma and typing 9 renames Alpha to gamm9.
        game.run("click New name", "key backspace", "type 9", "click Rename");
        JsonObject templates = game.configFile().getAsJsonObject("templates");
        assertTrue(templates.has("gamm9") && templates.has("gamma") && !templates.has("Alpha"));
        // Delete removes the still selected, just renamed template.
        game.run("click Delete");
        assertFalse(game.configFile().getAsJsonObject("templates").has("gamm9"));

        // Applying t10 to the apple, whose pose was reset before opening the list, writes both
        // values it saved.
        game.run("click t10", "click Apply");
        assertPose("1.0", game.pose("hmi_item_offsets:MAIN:minecraft:apple"));
        assertPose("0,1.0", game.pose("hmi_hand_item_offsets:MAIN:minecraft:apple"));
        game.slide("Pos X:", 2, 0.75);
        // Later hand slides start from the applied hand pose, so its pos Y 1.0 remains.
        assertPose("1.0,1.0", game.pose("hmi_hand_item_offsets:MAIN:minecraft:apple"));
    }
}
