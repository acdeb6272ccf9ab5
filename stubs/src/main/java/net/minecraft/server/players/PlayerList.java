// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players connected to a
// server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** getPlayers(): a live, read-only view. */
    public List<ServerPlayer> m_11314_() {
        // Read-only in this stub; Minecraft returns its own list.
        return Collections.unmodifiableList(players);
    }

    /** getPlayer(uuid): the connected player with this id, or null. */
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Host-only: a player joins. */
    public void add(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }
}
