package net.minecraft;

/** Stand-in for Minecraft's SliderWidget: a click sets the value (0..1) from the mouse's x. */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        double previous = field_22753;
        // Full width here; Minecraft's slider leaves four pixels at each end.
        field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - getX()) / getWidth()));
        if (previous != field_22753) {
            method_25344();
        }
        method_25346();
    }

    protected abstract void method_25346();

    protected abstract void method_25344();
}
