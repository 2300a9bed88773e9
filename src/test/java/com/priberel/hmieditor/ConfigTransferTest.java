/*
 * Exports the config to a file, edits the file and imports it back, then makes the editor calls
 * that bring the imported poses into the registry and onto the screen. A second test feeds a file
 * that is not a config and checks that the import throws and the loaded pose is untouched.
 */
package com.priberel.hmieditor;

import static com.priberel.hmieditor.Game.assertPose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Export and import as the Advanced Settings buttons run them once the file dialog has answered. */
class ConfigTransferTest extends GameTest {
    private static final String SWORD = "hmi_item_offsets:MAIN:minecraft:diamond_sword";

    @Test
    void exportWritesTheConfigAndImportPushesItsPosesAndShowsThem() throws Exception {
        game.openEditor("minecraft:diamond_sword");
        game.slide("Pos X:", 1, 0.75);
        Path file = dir.resolve("exports/hmi.json");
        // The slide above set pos X to 1.0, so the exported JSON holds that value.
        HMIEditorConfig.exportTo(file);
        String exported = Files.readString(file);
        assertTrue(exported.contains("\"posX\": 1.0"), exported);

        // Rewrites only that one value before importing.
        Files.writeString(file, exported.replace("\"posX\": 1.0", "\"posX\": -0.5"));
        HMIEditorConfig.importFrom(file);
        HMIEditorScreen editor = (HMIEditorScreen) game.screen();
        // importFrom is followed by these two editor calls before the new value is checked in the
        // registry and on screen.
        editor.refreshAllPosesFromConfig();
        editor.reloadFromConfig();
        assertPose("-0.5", game.pose(SWORD));
        // wait 0 advances no time but prints the screen, with the slider text and the action bar
        // message.
        String shown = game.run("wait 0");
        assertTrue(shown.contains("Pos X: -0.500") && shown.contains("action bar: 1 poses loaded"), shown);
        assertEquals(-0.5, game.configFile().getAsJsonObject("entries").getAsJsonObject(SWORD).get("posX").getAsDouble());
    }

    @Test
    void aFileThatIsNotAConfigIsRefusedAndChangesNothing() throws Exception {
        game.openEditor("minecraft:diamond_sword");
        game.slide("Pos Y:", 1, 0.75);
        Path file = dir.resolve("notes.txt");
        Files.writeString(file, "not a config");
        IOException refused = assertThrows(IOException.class, () -> HMIEditorConfig.importFrom(file));
        assertEquals("Invalid config file format", refused.getMessage());
        // Pos Y slid to 0.75 is 1.0 and stays so after the refused import.
        assertEquals(1.0, HMIEditorConfig.get().entries.get(SWORD).posY);
    }
}
