package net.minecraft;

import java.util.function.Consumer;

/** Stand-in for Minecraft's ConfirmScreen: Yes and No call the callback with true and false. */
public class class_410 extends class_437 {
    private final Consumer<Boolean> callback;
    private final class_2561 message;

    public class_410(Consumer<Boolean> callback, class_2561 title, class_2561 message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void method_25426() {
        // Literal English labels; Minecraft's ConfirmScreen uses the translated Yes and No texts.
        method_37063(class_4185.method_46430(class_2561.method_43470("Yes"), b -> callback.accept(true))
                .method_46433(field_22789 / 2 - 155, field_22790 / 2 + 20).method_46437(150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("No"), b -> callback.accept(false))
                .method_46433(field_22789 / 2 + 5, field_22790 / 2 + 20).method_46437(150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(field_22793, field_22785, field_22789 / 2, 70, 0xFFFFFF);
        context.method_27534(field_22793, message, field_22789 / 2, 90, 0xFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
