/*
 * Defines one creative tab through a deferred register; the tab is built lazily when the register
 * fires, using the marker wand as its icon and both wands from ModItems as its contents. Because
 * the icon and contents call get() on ModItems entries, those items must already be registered
 * when the tab is built or shown.
 */
package cytetia.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's creative tab under the "cytetia" namespace; register must be called with the
 * mod event bus during setup.
 */
public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "cytetia");

    public static final RegistryObject<CreativeModeTab> CYTETIA_TAB = TABS.register("cytetia", ModCreativeTabs::createTab);

    private ModCreativeTabs() {
    }

    public static void register(IEventBus eventBus) {
        TABS.register(eventBus);
    }

    private static CreativeModeTab createTab() {
        return CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup.cytetia"))
                .m_257737_(ModCreativeTabs::createIcon)
                .m_257501_(ModCreativeTabs::addItems)
                .m_257652_();
    }

    private static void addItems(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
        // Entries are added to the tab in this order.
        output.m_246326_(ModItems.CRATE_MARKER_WAND.get());
        output.m_246326_(ModItems.CRATE_PRESET_WAND.get());
    }

    private static ItemStack createIcon() {
        return ModItems.CRATE_MARKER_WAND.get().m_7968_();
    }
}
