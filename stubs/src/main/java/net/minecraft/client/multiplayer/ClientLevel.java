// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the integrated client's
// view of the server's level (same blocks, block entities and chunks), with the players it shows.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<LocalPlayer> players = new ArrayList<>();

    /** Host-only: a client view of the given server level. */
    public ClientLevel(Level serverLevel) {
        super(serverLevel, true);
    }

    // players
    public List<LocalPlayer> m_6907_() {
        return players;
    }
}
