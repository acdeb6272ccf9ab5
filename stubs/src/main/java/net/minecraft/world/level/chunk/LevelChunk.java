// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a loaded 16x16 column of
// a level, here a view of the block entities inside it.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Map<BlockPos, BlockEntity> blockEntities;

    public LevelChunk(Map<BlockPos, BlockEntity> blockEntities) {
        this.blockEntities = blockEntities;
    }

    /** getBlockEntities() */
    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }
}
