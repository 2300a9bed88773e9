/*
 * Tests applying a saved template to many items at once from the Templates screen. A single
 * template T, holding sword item pos X 1.0, is created once before all tests, and each test opens
 * the bulk apply list through a search. One test checks what an apply writes. Another checks that
 * a failed save undoes the apply. The last checks that each category tab lists the registered test
 * items chosen by their class or by their id.
 */
package com.priberel.hmieditor;

import static com.priberel.hmieditor.Game.assertPose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.class_1746;
import net.minecraft.class_1747;
import net.minecraft.class_1748;
import net.minecraft.class_1749;
import net.minecraft.class_1792;
import net.minecraft.class_1812;
import net.minecraft.class_1822;
import net.minecraft.class_1826;
import net.minecraft.class_2185;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2323;
import net.minecraft.class_2349;
import net.minecraft.class_2354;
import net.minecraft.class_2440;
import net.minecraft.class_2478;
import net.minecraft.class_2480;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2577;
import net.minecraft.class_339;
import net.minecraft.class_5544;
import net.minecraft.class_7707;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BulkApplyTest extends GameTest {
    @BeforeAll
    static void start() {
        game.openEditor("minecraft:diamond_sword");
        game.slide("Pos X:", 1, 0.75);
        game.run("click Create template", "click Template name", "type T", "click Save");
    }

    /**
     * Reopens the sword editor, goes Templates, then Apply to items, types the search into the
     * item list and returns what the last step printed.
     */
    private static String openBulkApply(String search) {
        game.openEditor("minecraft:diamond_sword");
        return game.run("click Templates", "click Apply to items", "click Search items", "type " + search);
    }

    @Test
    void appliesTheTemplateToEverySelectedItem() {
        openBulkApply("oak_f");
        // The search oak_f matches exactly oak_fence and oak_fence_gate, so Select all gives 2 and
        // Clear all empties the selection before the items are picked one by one from their tabs.
        assertTrue(game.run("click Select all").contains("Selected items: 2"));
        assertTrue(game.run("click Clear all").contains("Selected items: 0"));
        game.run("click Gates", "click Oak Fence Gate", "click Fences", "click Oak Fence");
        assertTrue(game.run("click Apply to selected").contains("action bar: Template applied to 2 items"));

        for (String item : new String[] {"minecraft:oak_fence", "minecraft:oak_fence_gate"}) {
            assertPose("1.0", game.pose("hmi_item_offsets:MAIN:" + item));
            // An apply writes the item pose and the hand item pose for both hands, and saves the
            // item entry to the file.
            assertTrue(game.registry().containsKey("hmi_hand_item_offsets:MAIN:" + item));
            assertTrue(game.registry().containsKey("hmi_hand_item_offsets:OFF:" + item));
            assertTrue(game.configFile().getAsJsonObject("entries").has("hmi_item_offsets:MAIN:" + item));
        }
    }

    @Test
    void aSaveThatFailsRollsTheEntriesBack() throws Exception {
        openBulkApply("stone_button");
        game.run("click Select all");
        Path config = dir.resolve("config/hmieditor.json");
        // Replacing the config file with a directory of the same name makes the apply's save fail;
        // the directory is deleted right after so later saves can write the file again.
        Files.delete(config);
        Files.createDirectory(config);
        String out = game.run("click Apply to selected");
        Files.delete(config);

        assertTrue(out.contains("action bar: Could not save the template"), out);
        // None of the three keys is left in the registry or the in-memory config, and no item
        // heaviness either.
        for (String key : new String[] {"hmi_item_offsets:MAIN:", "hmi_hand_item_offsets:MAIN:", "hmi_hand_item_offsets:OFF:"}) {
            assertFalse(game.registry().containsKey(key + "minecraft:stone_button"), key);
            assertFalse(HMIEditorConfig.get().entries.containsKey(key + "minecraft:stone_button"), key);
        }
        assertFalse(HMIEditorConfig.get().itemHeavinessOnlyByItem.containsKey("minecraft:stone_button"));
    }

    /**
     * Maps each tab name to the ids it should list; both are sorted so the set comparison below
     * ignores order.
     */
    private static final Map<String, Set<String>> EXPECTED = new TreeMap<>();

    /**
     * Registers item under id through class_7923.field_41178 and records the tab it should land
     * in; a null category means it should appear in no tab.
     */
    private static void item(String id, class_1792 item, String category) {
        class_7923.field_41178.register(id, item);
        if (category != null) EXPECTED.computeIfAbsent(category, c -> new TreeSet<>()).add(id);
    }

    @Test
    void categoriesTakeItemsByTheirClassOrByTheirName() {
        item("test:q01", new class_1748(new class_2248()), "Beds");
        item("test:q02", new class_1747(new class_2244()), "Beds");
        item("test:q03", new class_1747(new class_5544()), "Candles");
        item("test:q04", new class_1747(new class_2354()), "Fences");
        item("test:q05", new class_1747(new class_2482()), "Slabs");
        item("test:q06", new class_1747(new class_2269()), "Buttons");
        item("test:q07", new class_1747(new class_2533()), "Trapdoors");
        item("test:q08", new class_1747(new class_2323()), "Doors");
        item("test:q09", new class_1747(new class_2440()), "Plates");
        item("test:q10", new class_1746(new class_2248()), "Banners");
        item("test:q11", new class_1747(new class_2185()), "Banners");
        item("test:q12", new class_1747(new class_2349()), "Gates");
        item("test:q13", new class_1747(new class_2510()), "Stairs");
        item("test:q14", new class_1747(new class_2577()), "Carpets");
        item("test:q15", new class_1822(new class_2248()), "Signs");
        item("test:q16", new class_7707(new class_2248()), "Signs");
        item("test:q17", new class_1747(new class_2478()), "Signs");
        item("test:q18", new class_1826(), "Spawn eggs");
        item("test:q19", new class_1812(), "Potions");
        item("test:q20", new class_1749(), "Boats");
        // Items built from different classes, each expected in exactly one tab.
        item("test:q21", new class_1747(new class_2480()), "Blocks");
        item("test:x_stone", new class_1747(new class_2248()), "Blocks");
        // stone_wall is built exactly like x_stone yet is expected in no tab, and stone_air, built
        // on class_2246.field_10124, is also expected in none.
        item("test:stone_wall", new class_1747(new class_2248()), null);
        item("test:stone_air", new class_1747(class_2246.field_10124), null);
        // Plain class_1792 items sorted only by id; since each set is compared whole, x_fence_gate
        // must land in Gates alone and x_trapdoor in Trapdoors alone, and potion is the entire id
        // path.
        String[][] byName = {{"x_bed", "Beds"}, {"x_candle", "Candles"}, {"x_fence", "Fences"}, {"x_slab", "Slabs"},
            {"x_button", "Buttons"}, {"x_trapdoor", "Trapdoors"}, {"x_door", "Doors"}, {"x_pressure_plate", "Plates"},
            {"x_banner", "Banners"}, {"x_fence_gate", "Gates"}, {"x_stairs", "Stairs"}, {"x_carpet", "Carpets"},
            {"x_pane", "Panes"}, {"x_shelf", "Shelves"}, {"x_sign", "Signs"}, {"x_spawn_egg", "Spawn eggs"},
            {"potion", "Potions"}, {"x_disc", "Discs"}, {"x_bundle", "Bundles"}, {"x_boat", "Boats"}};
        for (String[] entry : byName) {
            item("test:" + entry[0], new class_1792(), entry[1]);
        }

        // Searching test: leaves out the game's own items, so each tab holds only what was
        // registered above.
        openBulkApply("test:");
        for (Map.Entry<String, Set<String>> category : EXPECTED.entrySet()) {
            game.run("click " + category.getKey());
            Set<String> shown = new TreeSet<>();
            // Collects rows with field_22764 set whose text starts with item.test.; replacing that
            // prefix with test: turns the text back into the id.
            for (class_339 row : game.screen().children()) {
                String text = row.method_25369().getString();
                if (row.field_22764 && text.startsWith("item.test.")) shown.add(text.replace("item.test.", "test:"));
            }
            // The tab name serves as the failure message.
            assertEquals(category.getValue(), shown, category.getKey());
        }
    }
}
