// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: the extra data a
// block carries at one position, including Forge's persistent data tag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private Level level;
    private final CompoundTag persistentData = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) {
        // The state argument is dropped here; the real block entity keeps it.
        this.pos = pos.m_7949_();
    }

    /** getBlockPos() */
    public BlockPos m_58899_() {
        return pos;
    }

    /** getLevel() */
    public Level m_58904_() {
        return level;
    }

    /** setLevel(level): set when the level adds the block entity. */
    public void m_142339_(Level level) {
        this.level = level;
    }

    /** Forge: data other mods keep on this block entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** setChanged(): nothing to save in this stand-in. */
    public void m_6596_() {
    }
}
