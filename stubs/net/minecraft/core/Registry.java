// Stand-in for Minecraft's registry: values looked up by the identifier they were registered under.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {

    private final Identifier defaultKey;
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    public Registry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.keys.put(value, id);
        return value;
    }

    /** The identifier the value was registered under; the default key for an unregistered value. */
    public Identifier getKey(T value) {
        return keys.getOrDefault(value, defaultKey);
    }
}
