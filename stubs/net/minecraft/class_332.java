package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's DrawContext: keeps the texts drawn, in order; fills and items are not shown. */
public class class_332 {
    public final List<String> texts = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        texts.add(text.getString());
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        texts.add(text.getString());
        return x;
    }

    public void method_51427(class_1799 stack, int x, int y) {
    }
}
