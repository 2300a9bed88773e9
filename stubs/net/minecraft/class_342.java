package net.minecraft;

import java.util.function.Consumer;

/** Stand-in for Minecraft's TextFieldWidget: typing and backspace change the text when it is editable. */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1852(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String method_1882() {
        return text;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    private void changed(String newText) {
        text = newText;
        if (changedListener != null) {
            changedListener.accept(newText);
        }
    }

    @Override
    public boolean charTyped(char chr) {
        if (!editable || text.length() >= maxLength) return false;
        changed(text + chr);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        // Only backspace is handled, always dropping the last character; Minecraft deletes at the
        // cursor and handles other editing keys too.
        if (keyCode != 259 || !editable || text.isEmpty()) return false;
        changed(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    public String shownText() {
        return method_25369().getString() + ": [" + text + "]";
    }
}
