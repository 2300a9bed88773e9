package net.minecraft;

/** Stand-in for Minecraft's ItemStack. The empty stack holds no item. */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null);

    private final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public boolean method_7960() {
        return item == null;
    }

    public class_1792 method_7909() {
        return item;
    }

    /** The name under the item's translation key, "item.minecraft.stone" for minecraft:stone. */
    public class_2561 method_7964() {
        return class_2561.method_43471("item." + class_7923.field_41178.method_10221(item).toString().replace(':', '.'));
    }
}
