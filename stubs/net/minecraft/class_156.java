package net.minecraft;

/** Stand-in for Minecraft's Util: opening a URL prints it. */
public final class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    public static final class class_158 {
        public void method_670(String url) {
            // Prints the URL; the game opens it.
            System.out.println("Opening URL: " + url);
        }
    }
}
