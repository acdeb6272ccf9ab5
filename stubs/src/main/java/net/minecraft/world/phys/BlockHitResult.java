// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult: a ray hit on a block, or a
// miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    /** Host-only: a hit on the block, or a miss (nothing hit; the position is where the ray ended). */
    public BlockHitResult(BlockPos blockPos, boolean miss) {
        this.blockPos = blockPos;
        this.miss = miss;
    }

    /** getBlockPos */
    public BlockPos m_82425_() {
        return blockPos;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
