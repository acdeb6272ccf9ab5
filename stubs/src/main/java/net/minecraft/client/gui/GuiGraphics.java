// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: every drawing call does nothing,
// except that the text drawn (strings and tooltip lines) is recorded, so the host can print the
// last frame of a screen, and so are the places of text, fills and items, so the host can point
// at what a frame showed.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GuiGraphics {
    private static GuiGraphics lastFrame;

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    /** Host-only: one frame; the newest frame is the one lastFrameText() reports. */
    public GuiGraphics() {
        lastFrame = this;
    }

    /** Host-only: the text drawn in the last frame, in drawing order. */
    public static List<String> lastFrameText() {
        return lastFrameDrawn().stream().map(Drawn::text).filter(Objects::nonNull).toList();
    }

    /** Host-only: the fills, items and text of the last frame, in drawing order. */
    public static List<Drawn> lastFrameDrawn() {
        return lastFrame == null ? List.of() : List.copyOf(lastFrame.drawn);
    }

    private int record(Font font, String value, int x, int y) {
        int width = font.m_92895_(value);
        add(x, y, x + width, y + font.f_92710_, 0, null, value);
        return x + width;
    }

    private void add(int x1, int y1, int x2, int y2, int color, ItemStack item, String value) {
        Vector3f from = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x1, y1, 0));
        Vector3f to = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x2, y2, 0));
        drawn.add(new Drawn(Math.round(from.x), Math.round(from.y), Math.round(to.x), Math.round(to.y), color, item, value));
    }

    // pose
    public PoseStack m_280168_() {
        return pose;
    }

    // fill(x1, y1, x2, y2, color)
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        add(x1, y1, x2, y2, color, null, null);
    }

    // drawString(font, String, x, y, color, shadow)
    public int m_280056_(Font font, String value, int x, int y, int color, boolean shadow) {
        return record(font, value, x, y);
    }

    // drawString(font, Component, x, y, color, shadow)
    public int m_280614_(Font font, Component value, int x, int y, int color, boolean shadow) {
        return record(font, value.getString(), x, y);
    }

    // drawCenteredString(font, String, x, y, color)
    public void m_280137_(Font font, String value, int centerX, int y, int color) {
        record(font, value, centerX - font.m_92895_(value) / 2, y);
    }

    // drawCenteredString(font, Component, x, y, color)
    public void m_280653_(Font font, Component value, int centerX, int y, int color) {
        record(font, value.getString(), centerX - font.m_92852_(value) / 2, y);
    }

    // renderItem
    public void m_280480_(ItemStack stack, int x, int y) {
        // An empty stack is recorded too, though the game draws nothing for an empty stack.
        add(x, y, x + 16, y + 16, 0, stack, null);
    }

    // renderTooltip(font, ItemStack, x, y): the stack's tooltip lines for the local player
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        m_280666_(font, stack.getTooltipLines(Minecraft.m_91087_().f_91074_, TooltipFlag.NORMAL), x, y);
    }

    // renderComponentTooltip
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        // Lines are recorded from x, y, 10 px apart; the game moves a tooltip away from the mouse
        // and keeps it on screen.
        for (Component line : lines) {
            record(font, line.getString(), x, y);
            y += font.f_92710_ + 1;
        }
    }

    // blit(texture, x, y, u, v, width, height, textureWidth, textureHeight)
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    // blit(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight)
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /**
     * Host-only: one thing drawn, with its screen rectangle: a fill (with its colour), an item, or
     * a piece of text.
     */
    public record Drawn(int x1, int y1, int x2, int y2, int color, ItemStack item, String text) {
    }
}
