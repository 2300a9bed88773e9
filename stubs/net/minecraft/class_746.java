package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's ClientPlayerEntity: what each hand holds, and the messages it was sent. */
public class class_746 {
    private final Map<class_1268, class_1799> hands = new EnumMap<>(class_1268.class);
    public final List<String> messages = new ArrayList<>();

    public class_1799 method_5998(class_1268 hand) {
        return hands.getOrDefault(hand, class_1799.field_8037);
    }

    public void setStackInHand(class_1268 hand, class_1799 stack) {
        hands.put(hand, stack);
    }

    /**
     * Only records the message; Minecraft shows it in chat or the action bar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add((overlay ? "action bar: " : "chat: ") + message.getString());
    }
}
