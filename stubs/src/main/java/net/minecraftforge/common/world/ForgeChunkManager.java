// Stand-in for Forge's net.minecraftforge.common.world.ForgeChunkManager: mods force chunks to
// stay loaded with tickets (mod id + owner + ticking); a chunk stays forced while any ticket
// holds it.
package net.minecraftforge.common.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class ForgeChunkManager {
    private ForgeChunkManager() {
    }

    /**
     * Adds (add) or removes the ticket of this mod and owner block for the chunk; true when the
     * level's tickets changed. Removing needs the same mod id, owner and ticking flag.
     */
    public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ,
                                     boolean add, boolean ticking) {
        String ticket = modId + "|" + owner.m_121878_() + (ticking ? "|ticking" : "");
        return level.updateChunkTicket(ticket, chunkX, chunkZ, add);
    }
}
