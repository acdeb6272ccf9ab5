// Stand-in for Minecraft's net.minecraft.world.level.block.BarrelBlock: a block whose barrel block
// entity is its container and menu.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlock extends Block {
    private final BiFunction<BlockPos, BlockState, BarrelBlockEntity> blockEntityFactory;

    /**
     * Unlike Minecraft's BarrelBlock, which takes block properties, this takes a name and the
     * block entity factory.
     */
    public BarrelBlock(String name, BiFunction<BlockPos, BlockState, BarrelBlockEntity> blockEntityFactory) {
        super(name);
        this.blockEntityFactory = blockEntityFactory;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return blockEntityFactory.apply(pos, state);
    }

    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MenuProvider provider ? provider : null;
    }
}
