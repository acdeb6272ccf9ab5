// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player. In the
// integrated host it is connected to one server player: it shares that player's inventory, stands
// where that player stands, and closing its container closes the server player's menu.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    private final ServerPlayer connection;

    /** Host-only: the client player of the given server player, added to the client level. */
    public LocalPlayer(ClientLevel level, ServerPlayer connection) {
        super(level, connection.m_36316_(), connection.m_150109_());
        this.connection = connection;
        level.m_6907_().add(this);
    }

    @Override
    public Vec3 m_20182_() {
        // The server player's position; Minecraft's LocalPlayer tracks its own.
        return connection.m_20182_();
    }

    @Override
    public Vec3 m_146892_() {
        return connection.m_146892_();
    }

    // getSkinTextureLocation: no skins are downloaded, so the default skin for the UUID
    public ResourceLocation m_108560_() {
        return DefaultPlayerSkin.m_118627_(m_20148_());
    }

    // closeContainer: the server closes its menu, then the client closes the screen
    public void m_6915_() {
        // Calls the server player directly; Minecraft sends a close packet instead.
        connection.m_6915_();
        closeFromServer();
    }

    /** Host-only: the server closed the menu: back to the inventory menu, the screen closes. */
    public void closeFromServer() {
        this.f_36096_ = this.f_36095_;
        Minecraft.m_91087_().m_91152_(null);
    }

    /** Host-only: whether the server player still has the menu the client menu mirrors open. */
    public boolean serverHasOpen(AbstractContainerMenu clientMenu) {
        return connection.f_36096_ != connection.f_36095_ && connection.f_36096_.f_38840_ == clientMenu.f_38840_;
    }
}
