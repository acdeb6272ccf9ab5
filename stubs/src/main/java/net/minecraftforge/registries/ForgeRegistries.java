// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries: the registries the mod uses.
// The item registry is filled with the vanilla items (see Items) when this class loads, and with
// the mods' items when the host fires DeferredRegister registration.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    /** Every registry by its id, in the order registration fills them (items first). */
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    /**
     * Forge has many more registries, among them BLOCKS; this stub has only the ones listed here.
     */
    public static final IForgeRegistry<Item> ITEMS = create("minecraft:item", "minecraft:air");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = create("minecraft:menu", null);
    /** Host-only: the creative tabs (registered by key through Registries.f_279569_). */
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = create("minecraft:creative_mode_tab", null);

    static {
        // Loading Items registers the vanilla items into ITEMS.
        try {
            Class.forName("net.minecraft.world.item.Items", true, ForgeRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ForgeRegistries() {
    }

    private static <V> ForgeRegistry<V> create(String name, String defaultKey) {
        ForgeRegistry<V> registry = new ForgeRegistry<>(new ResourceLocation(name),
                defaultKey == null ? null : new ResourceLocation(defaultKey));
        REGISTRIES.put(registry.getRegistryName(), registry);
        return registry;
    }

    /** The registry with this id. */
    static ForgeRegistry<?> byName(ResourceLocation name) {
        return REGISTRIES.get(name);
    }

    /** Every registry, items first. */
    static List<ForgeRegistry<?>> all() {
        return List.copyOf(REGISTRIES.values());
    }
}
