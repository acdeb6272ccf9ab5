// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry: the IForgeRegistry
// implementation, two maps (key to value and back) with an optional default key.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    ForgeRegistry(ResourceLocation name, @Nullable ResourceLocation defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    /** The registry's own id, e.g. minecraft:item. */
    public ResourceLocation getRegistryName() {
        return this.name;
    }

    @Override
    public void register(ResourceLocation key, V value) {
        // Unlike Forge, this stub never locks the registry, so registering after fireRegistration
        // still succeeds, and it assigns no numeric ids to entries.
        if (this.values.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration " + key + " in " + this.name);
        }
        this.values.put(key, value);
        this.keys.put(value, key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return this.values.containsKey(key);
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation key) {
        V value = this.values.get(key);
        return value != null || this.defaultKey == null ? value : this.values.get(this.defaultKey);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(this.values.keySet());
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        ResourceLocation key = this.keys.get(value);
        return key != null ? key : this.defaultKey;
    }
}
