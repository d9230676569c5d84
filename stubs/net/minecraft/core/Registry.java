// Stand-in for Minecraft's Registry: maps ids to values and back.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> values = new HashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    public T register(Identifier identifier, T value) {
        values.put(identifier, value);
        keys.put(value, identifier);
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    /**
     * Unknown ids give null; Minecraft's block registry gives air instead.
     */
    public T getValue(Identifier identifier) {
        return values.get(identifier);
    }
}
