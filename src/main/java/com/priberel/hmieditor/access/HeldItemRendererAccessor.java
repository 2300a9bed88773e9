/*
 * Mixin accessor interface that exposes the target class's registry map field through a generated
 * getter.
 */
package com.priberel.hmieditor.access;

import java.util.HashMap;

import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_759.class)
public interface HeldItemRendererAccessor {
    /**
     * Mixin derives the target field name, registry, from the getter name and generates the body.
     */
    @Accessor
    HashMap<String, Object> getRegistry();
}
