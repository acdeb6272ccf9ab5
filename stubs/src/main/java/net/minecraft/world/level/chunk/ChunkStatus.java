// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkStatus: how far a chunk is
// generated; only FULL exists here.
package net.minecraft.world.level.chunk;

public final class ChunkStatus {
    /** FULL */
    public static final ChunkStatus f_62326_ = new ChunkStatus();

    private ChunkStatus() {
    }
}
