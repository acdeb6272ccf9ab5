// Stand-in for Forge's net.minecraftforge.registries.RegistryObject: a handle to an entry of a
// DeferredRegister, bound when the host fires registration.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    /** The registered value; throws before registration, like the real one. */
    @Override
    public T get() {
        if (this.value == null) {
            throw new NullPointerException("Registry Object not present: " + this.id);
        }
        return this.value;
    }

    /**
     * Package-private here; Forge's RegistryObject offers public getId() instead.
     */
    ResourceLocation id() {
        return this.id;
    }

    void bind(T value) {
        this.value = value;
    }
}
