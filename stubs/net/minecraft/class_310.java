package net.minecraft;

/** Stand-in for Minecraft's MinecraftClient: the player, the world, the renderers and the open screen. */
public class class_310 {
    public static final int SCREEN_WIDTH = 960;
    public static final int SCREEN_HEIGHT = 540;
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_757 field_1773 = new class_757();
    public class_437 field_1755;
    private final class_1041 window = new class_1041();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            // Screens always get a fixed 960 by 540 here; Minecraft passes the window's scaled
            // size.
            screen.init(SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    public class_1041 method_22683() {
        return window;
    }
}
