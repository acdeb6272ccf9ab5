// Stand-in for Minecraft's net.minecraft.client.Minecraft: the one client, with its local player,
// level, open screen, font and in-game overlay. Screens are opened at a fixed window size. The
// host drives it: tick() runs a client tick, renderFrame() draws one frame (level render stages,
// then the screen), and joinAs() connects it to a server player.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    /**
     * Host-only: the gui-scaled window size every screen is initialised at: a 1280x720 window at
     * gui scale 2, so the 432x304 admin workbench canvas (448x320 with its margin) fits unscaled.
     */
    public static final int SCREEN_WIDTH = 640;
    public static final int SCREEN_HEIGHT = 360;

    private static final Minecraft INSTANCE = new Minecraft();

    // player
    public LocalPlayer f_91074_;
    // level
    public ClientLevel f_91073_;
    // screen
    public Screen f_91080_;
    // font
    public final Font f_91062_ = new Font();
    // gui
    public final Gui f_91065_ = new Gui();

    private Minecraft() {
    }

    // getInstance
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    // setScreen: the old screen is removed, the new one initialised at the window size
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        this.f_91080_ = screen;
        // The game calls removed() on the old screen even when the same screen is set again; here
        // that call is skipped.
        if (old != null && old != screen) {
            old.m_7861_();
        }
        // A null screen leaves none open here, where the game opens the title screen when there is
        // no level.
        if (screen != null) {
            screen.m_6575_(this, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    /**
     * Host-only: connects the client to the server player (the integrated server's first player):
     * the client level shows that player's world, and the local player shares its inventory.
     */
    public void joinAs(ServerPlayer serverPlayer) {
        this.f_91073_ = new ClientLevel(serverPlayer.m_9236_());
        this.f_91074_ = new LocalPlayer(this.f_91073_, serverPlayer);
    }

    /**
     * Host-only: one client tick. A container screen whose menu the server closed is closed (as the
     * server's close message would); then the open screen ticks.
     */
    public void tick() {
        if (this.f_91080_ instanceof AbstractContainerScreen<?> screen && this.f_91074_ != null
                && !this.f_91074_.serverHasOpen(screen.m_6262_())) {
            this.f_91074_.closeFromServer();
        }
        if (this.f_91080_ != null) {
            this.f_91080_.m_86600_();
        }
    }

    /**
     * Host-only: draws one frame: the level render stages are posted on the Forge bus with a
     * camera at the player's eyes (when in a level), then the open screen is rendered. Returns the
     * text the screen drew.
     */
    public List<String> renderFrame(int mouseX, int mouseY) {
        if (this.f_91073_ != null && this.f_91074_ != null) {
            Camera camera = new Camera(this.f_91074_.m_146892_());
            for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera));
            }
        }
        GuiGraphics graphics = new GuiGraphics();
        if (this.f_91080_ != null) {
            this.f_91080_.m_88315_(graphics, mouseX, mouseY, 0.0F);
        }
        return GuiGraphics.lastFrameText();
    }
}
