package net.minecraft;

/** Stand-in for Minecraft's Identifier. */
public final class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * Accepts any strings; Minecraft's Identifier throws for characters it does not allow.
     */
    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
