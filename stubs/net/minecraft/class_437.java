package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's Screen. As in 1.21, init() runs when the screen is first shown and again
 * only through clearAndInit(); a click goes to the first active, visible widget under the mouse, which
 * takes the focus; escape closes the screen.
 */
public abstract class class_437 {
    protected final class_2561 field_22785;
    protected int field_22789;
    protected int field_22790;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;
    private boolean initialized;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void init(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        field_22793 = new class_327();
        if (!initialized) {
            method_25426();
            initialized = true;
        }
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    protected void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }

    public List<class_339> children() {
        return children;
    }

    public class_2561 getTitle() {
        return field_22785;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25393() {
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    private class_339 widgetAt(double mouseX, double mouseY) {
        for (class_339 child : children) {
            if (child.takesClickAt(mouseX, mouseY)) return child;
        }
        return null;
    }

    /**
     * The button is ignored, so any button clicks; Minecraft's widgets respond only to valid
     * buttons, by default the left one.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        class_339 child = widgetAt(mouseX, mouseY);
        if (child == null) return false;
        focused = child;
        child.method_25348(mouseX, mouseY);
        return true;
    }

    /**
     * Drags are dropped; Minecraft's screen passes a left-button drag to the focused widget, which
     * a slider uses to follow the mouse.
     */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        class_339 child = widgetAt(mouseX, mouseY);
        if (child == null) return false;
        child.method_25357(mouseX, mouseY);
        return true;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean keyPressed(int keyCode) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode);
    }

    public boolean charTyped(char chr) {
        return focused != null && focused.charTyped(chr);
    }
}
