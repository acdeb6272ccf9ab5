// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity: a
// block entity that is a container of 27 item slots (kept in a SimpleContainer) and offers the
// three-row chest menu over them, under its title.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    private final SimpleContainer items = new SimpleContainer(27);
    private final String title;

    protected BaseContainerBlockEntity(BlockPos pos, BlockState state, String title) {
        super(pos, state);
        this.title = title;
    }

    @Override
    public Component m_5446_() {
        // This is always the fixed title; the real class shows a custom name when set, and checks
        // a lock before opening.
        return Component.m_237113_(title);
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return ChestMenu.m_39237_(containerId, inventory, this);
    }

    @Override
    public int m_6643_() {
        return items.m_6643_();
    }

    @Override
    public boolean m_7983_() {
        return items.m_7983_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.m_8020_(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return items.m_7407_(slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return items.m_8016_(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.m_6836_(slot, stack);
    }

    /** A player may use it while the block entity is still in its level and within 8 blocks. */
    @Override
    public boolean m_6542_(Player player) {
        return Container.m_272074_(this, player);
    }

    @Override
    public void m_6211_() {
        items.m_6211_();
    }
}
