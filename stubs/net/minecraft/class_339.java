package net.minecraft;

/**
 * Stand-in for Minecraft's ClickableWidget: a box with a message. Only active, visible widgets take
 * clicks; the screen calls onClick and onRelease, and keys and typing go to the focused one.
 */
public abstract class class_339 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;
    class_7919 tooltip;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    public void method_25357(double mouseX, double mouseY) {
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public boolean charTyped(char chr) {
        return false;
    }

    public boolean takesClickAt(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /** What the player sees on the widget, and its tooltip, in one line. */
    public String shownText() {
        return message.getString() + (tooltip == null ? "" : "  (" + tooltip.text.getString() + ")");
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
