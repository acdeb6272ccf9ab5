// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: any chunk a level hands
// out; in this stand-in every chunk handed out is a loaded LevelChunk.
package net.minecraft.world.level.chunk;

/**
 * It is empty here; the real chunk holds blocks and block entities.
 */
public abstract class ChunkAccess {
}
