// Stand-in for Forge's net.minecraftforge.network.NetworkHooks: opens a menu on the server and the
// matching screen on the integrated client, the client menu built from the extra data the server
// wrote.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class NetworkHooks {
    private static int containerCounter;

    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> {
        });
    }

    /**
     * Closes the player's open menu, creates the server menu and makes it the player's open menu;
     * for the client's own player, builds the client menu from the extra data, links it so
     * broadcastChanges fills it, and opens the screen registered for the menu type.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        // One counter shared by all players in this stub; in Forge each player keeps its own, also
        // cycling 1 to 100.
        containerCounter = containerCounter % 100 + 1;
        int containerId = containerCounter;
        AbstractContainerMenu menu = provider.m_7208_(containerId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        // No size limit on the extra data here, unlike Forge, which throws when it passes 32600
        // bytes.
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        player.f_36096_ = menu;

        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null || player != clientConnectionPlayer()) {
            return;
        }
        AbstractContainerMenu clientMenu = menu.getType().create(containerId, local.m_150109_(), extraData);
        menu.setClientMenu(clientMenu);
        menu.m_38946_();
        MenuScreens.open(menu.getType(), clientMenu, provider.m_5446_());
    }

    /**
     * Host-only: the server player the integrated client is connected as: the one sharing the
     * client player's inventory, or the server's first player while no client has joined; null
     * without a server or players.
     */
    public static ServerPlayer clientConnectionPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        for (ServerPlayer player : players) {
            if (local == null || player.m_150109_() == local.m_150109_()) {
                return player;
            }
        }
        return null;
    }
}
