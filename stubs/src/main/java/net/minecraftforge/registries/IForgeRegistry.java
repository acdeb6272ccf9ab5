// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry: a registry of values keyed by
// ResourceLocation, in registration order.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface IForgeRegistry<V> {
    /** Host-facing: adds a value (vanilla bootstrap and DeferredRegister.fireRegistration). */
    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The value under {@code key}; for a registry with a default (items: air) that default when absent. */
    @Nullable
    V getValue(ResourceLocation key);

    /** Every key, in registration order. */
    Set<ResourceLocation> getKeys();

    /** The key of {@code value}; for a registry with a default its key when absent. */
    @Nullable
    ResourceLocation getKey(V value);
}
