// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a connected player. What the
// game would send to the player's client (chat, action bar, sounds) is printed and also kept in
// the host-only list `received`.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.network.NetworkHooks;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** Host-only: what reached this player, as "chat: ...", "actionbar: ..." or "sound: ..." lines. */
    public final List<String> received = new ArrayList<>();
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** serverLevel() */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** sendSystemMessage(message): a chat line. */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    /** displayClientMessage(message, actionBar): the action bar or a chat line. */
    public void m_5661_(Component message, boolean actionBar) {
        String text = message.getString();
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + text);
        received.add((actionBar ? "actionbar: " : "chat: ") + text);
    }

    /** playNotifySound(sound, source, volume, pitch): only this player hears it. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[sound] " + sound.m_11660_());
        received.add("sound: " + sound.m_11660_());
    }

    @Override
    protected int m_8088_() {
        return permissionLevel;
    }

    /** Host-only: the player's op level (0 none, 2 game master, 4 owner). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * openMenu(provider): opens the menu on the server and its screen on the integrated client,
     * the same way Forge's NetworkHooks.openScreen does without extra data.
     */
    public OptionalInt m_5893_(MenuProvider provider) {
        NetworkHooks.openScreen(this, provider);
        return f_36096_ == f_36095_ ? OptionalInt.empty() : OptionalInt.of(f_36096_.f_38840_);
    }

    /**
     * closeContainer(): the open menu is removed, Forge's PlayerContainerEvent.Close is posted and
     * the inventory menu is current again. Nothing happens when no menu is open. The host closes
     * the client's screen itself.
     */
    public void m_6915_() {
        if (f_36096_ == f_36095_) {
            return;
        }
        f_36096_.m_6877_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, f_36096_));
        f_36096_ = f_36095_;
    }
}
