// Stand-in for Minecraft's net.minecraft.world.Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    /** getContainerSize() */
    int m_6643_();

    /** isEmpty() */
    boolean m_7983_();

    /** getItem(slot) */
    ItemStack m_8020_(int slot);

    /** removeItem(slot, amount): splits up to amount off the slot's stack. */
    ItemStack m_7407_(int slot, int amount);

    /** removeItemNoUpdate(slot): empties the slot and returns what was in it. */
    ItemStack m_8016_(int slot);

    /** setItem(slot, stack) */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged() */
    void m_6596_();

    /** stillValid(player) */
    boolean m_6542_(Player player);

    /** clearContent() */
    void m_6211_();

    /** getMaxStackSize() */
    default int m_6893_() {
        return 64;
    }

    /** startOpen(player) */
    default void m_5856_(Player player) {
    }

    /** stopOpen(player) */
    default void m_5785_(Player player) {
    }

    /**
     * stillValidBlockEntity(blockEntity, player): the block entity is still the one in its level
     * and the player is within 8 blocks of its centre.
     */
    static boolean m_272074_(BlockEntity blockEntity, Player player) {
        BlockPos pos = blockEntity.m_58899_();
        if (blockEntity.m_58904_() == null || blockEntity.m_58904_().m_7702_(pos) != blockEntity) {
            return false;
        }
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }
}
