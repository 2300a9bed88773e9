package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's Registry: entries by id, in the order they were registered. */
public class class_2378<T> implements Iterable<T> {
    private final Map<String, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    public T register(String id, T value) {
        int colon = id.indexOf(':');
        byId.put(id, value);
        ids.put(value, new class_2960(id.substring(0, colon), id.substring(colon + 1)));
        return value;
    }

    /**
     * Unknown ids give null here; Minecraft's item registry gives its default entry, air.
     */
    public T get(String id) {
        return byId.get(id);
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
