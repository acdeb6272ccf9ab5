/*
 * Registers the two wand items under the "cytetia" namespace through a deferred register, which
 * runs each factory only after register has been given the mod event bus and the registry event
 * fires, not at class load. Both wands are built with the same property call taking 1.
 * ModCreativeTabs reads these entries for its icon and contents.
 */
package cytetia.registry;

import cytetia.crate.CrateMarkerWandItem;
import cytetia.wand.CratePresetWandItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "cytetia");

    public static final RegistryObject<Item> CRATE_MARKER_WAND = ITEMS.register("crate_marker_wand", ModItems::createMarkerWand);
    public static final RegistryObject<Item> CRATE_PRESET_WAND = ITEMS.register("crate_preset_wand", ModItems::createPresetWand);

    private ModItems() {
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }

    private static Item createPresetWand() {
        return new CratePresetWandItem(new Item.Properties().m_41487_(1));
    }

    private static Item createMarkerWand() {
        return new CrateMarkerWandItem(new Item.Properties().m_41487_(1));
    }
}
