// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (a
// player or the server console), with its permission level; feedback goes to that player's chat
// or, for the console, to standard output.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    /** Host-only construction: entity is null for the console. */
    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission(level) */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity(): null for the console. */
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException() */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getServer() */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** sendSuccess(message, allowLogging) */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; Minecraft may also broadcast to operators and the log.
        send(message.get());
    }

    /** sendFailure(message): shown in red. */
    public void m_81352_(Component message) {
        send(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else {
            System.out.println("[server] " + message.getString());
        }
    }
}
