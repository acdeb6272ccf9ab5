// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister: entries named now and
// created later. register(IEventBus) keeps the register; the host's fireRegistration() then
// creates every entry and puts it into its registry (items into ForgeRegistries.ITEMS, menu types
// and creative tabs into their own registries).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    /** The registers handed to register(IEventBus), in that order. */
    private static final List<DeferredRegister<?>> KEPT = new ArrayList<>();

    private final ForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    @SuppressWarnings("unchecked")
    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>((ForgeRegistry<B>) registry, modid);
    }

    /** For registries named by key, e.g. Registries.f_279569_ (creative tabs). */
    @SuppressWarnings("unchecked")
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>((ForgeRegistry<B>) ForgeRegistries.byName(key.m_135782_()), modid);
    }

    /** Names an entry "modid:name"; {@code supplier} creates it when registration is fired. */
    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        // Unlike Forge, this stub checks neither for a duplicate name nor for a call after
        // registration has fired; a duplicate fails only later, in ForgeRegistry.register.
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(this.modid + ":" + name));
        this.entries.put((RegistryObject<T>) object, supplier);
        return object;
    }

    /** Keeps this register so that the host's fireRegistration() fills it; the bus is not used. */
    public void register(IEventBus bus) {
        KEPT.add(this);
    }

    /**
     * Host-only: what Forge's registration events do (once). Creates and registers every entry of
     * every kept register, registry by registry (items first), and binds the RegistryObjects.
     */
    public static void fireRegistration() {
        for (ForgeRegistry<?> registry : ForgeRegistries.all()) {
            for (DeferredRegister<?> register : KEPT) {
                if (register.registry == registry) {
                    register.fill();
                }
            }
        }
    }

    private void fill() {
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> entry : this.entries.entrySet()) {
            T value = entry.getValue().get();
            this.registry.register(entry.getKey().id(), value);
            entry.getKey().bind(value);
        }
    }
}
