package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

/** Stand-in for Fabric API's KeyBindingHelper: a registered binding counts the presses of its key. */
public final class KeyBindingHelper {
    public static class_304 registerKeyBinding(class_304 binding) {
        // Accepts duplicates; Fabric API throws on them.
        class_304.REGISTERED.add(binding);
        return binding;
    }
}
