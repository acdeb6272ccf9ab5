// Stand-in for Minecraft's net.minecraft.world.level.block.entity.TrappedChestBlockEntity: a chest
// block entity of the trapped chest (no redstone here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TrappedChestBlockEntity extends ChestBlockEntity {
    public TrappedChestBlockEntity(BlockPos pos, BlockState state) {
        // Nothing is added here; the real one updates redstone as players open and close it.
        super(pos, state);
    }
}
