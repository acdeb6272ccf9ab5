// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server with its
// overworld, player list, command dispatcher and tick count, over a game folder (the world's
// saved data under <gameDir>/world/data).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;

    public MinecraftServer(Path gameDir) {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, gameDir.resolve("world").resolve("data")));
    }

    /** overworld() */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel(dimension): null for a dimension this server does not have. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** getTickCount() */
    public int m_129921_() {
        return tickCount;
    }

    /** getPlayerList() */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getCommands() */
    public Commands m_129892_() {
        return commands;
    }

    // ---- host-only members ----

    /** Host-only: a player joins (the host sets its permission level and position). */
    public void addPlayer(ServerPlayer player) {
        playerList.add(player);
    }

    /** Host-only: one server tick: the tick count and every level's game time advance. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tickTime();
        }
    }

    /** Host-only: writes every level's dirty saved data and its blocks (on save and on stop). */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.save();
        }
    }
}
