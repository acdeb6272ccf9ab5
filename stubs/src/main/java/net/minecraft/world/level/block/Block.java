// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a named block type with a
// default state, the block entity it carries (if any) and the menu it offers.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final String name;
    private final BlockState defaultState;

    public Block(String name) {
        // The real Block is built from block properties, not from a name.
        this(name, Map.of());
    }

    protected Block(String name, Map<Property<?>, Comparable<?>> defaultValues) {
        this.name = name;
        this.defaultState = new BlockState(this, defaultValues);
    }

    /** defaultBlockState() */
    public final BlockState m_49966_() {
        return defaultState;
    }

    /** newBlockEntity(pos, state): null for blocks without one. */
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return null;
    }

    /** getMenuProvider(state, level, pos): null for blocks without a menu. */
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        return null;
    }

    /** The state the host places (a player facing north would). */
    public BlockState placementState(Level level, BlockPos pos) {
        return defaultState;
    }

    /** Called after a host placement, to update neighbours. */
    public void onPlaced(Level level, BlockPos pos, BlockState state) {
    }

    /** The block's id path, e.g. "chest". */
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + name + "}";
    }
}
