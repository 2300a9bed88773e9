/*
 * Draws the shared look of the editor screens: a translucent filled panel with a 1 px border, and
 * section headers made of a title followed by a thin divider line. Colors are ARGB constants used
 * by every screen that calls these helpers.
 */
package com.priberel.hmieditor;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shared visual helpers for editor screens.
 */
final class UiLayout {
    private UiLayout() {}

    static final int PANEL_BG = 0xAA14171D;
    static final int PANEL_BORDER = 0xCC3A4456;
    static final int SECTION_LINE = 0x665E6B82;

    static void drawPanel(class_332 context, int x, int y, int width, int height) {
        context.method_25294(x, y, x + width, y + height, PANEL_BG);
        // Border strips are drawn inside the fill's rectangle, so the panel's outer size stays
        // width by height.
        context.method_25294(x, y, x + width, y + 1, PANEL_BORDER);
        context.method_25294(x, y + height - 1, x + width, y + height, PANEL_BORDER);
        context.method_25294(x, y, x + 1, y + height, PANEL_BORDER);
        context.method_25294(x + width - 1, y, x + width, y + height, PANEL_BORDER);
    }

    static void drawSectionHeader(
            class_332 context,
            class_327 textRenderer,
            class_2561 title,
            int x,
            int y,
            int width
    ) {
        context.method_27535(textRenderer, title, x, y, 0xE6ECF8);
        // The divider sits 9 px below the title's top and starts 72 px to the right of x, leaving
        // room for the title text.
        int lineY = y + 9;
        context.method_25294(x + 72, lineY, x + width, lineY + 1, SECTION_LINE);
    }
}
