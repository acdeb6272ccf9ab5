/*
 * Draws a change author's head from a skin texture, either at the texture's own 8×8 size followed
 * by a "by name" label, or scaled to a given square size. Both drawing methods find the texture
 * the same way: parse the author's UUID, search the players listed by the client's f_91073_ for a
 * matching m_20148_ and take its m_108560_, and otherwise use DefaultPlayerSkin for that UUID.
 */
package cytetia.client.gui.widgets;

import cytetia.gui_data.ChangeAuthorDto;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public final class PlayerHeadWidget {
    private PlayerHeadWidget() {
    }

    public static void draw(GuiGraphics g, Font font, int x, int y, ChangeAuthorDto author) {
        ResourceLocation texture = null;
        UUID uuid = uuid(author);
        Minecraft mc = Minecraft.m_91087_();
        // The lookup is skipped when f_91073_ is null or the UUID could not be parsed, leaving
        // only the default-skin path.
        if (mc.f_91073_ != null && uuid != null) {
            for (var player : mc.f_91073_.m_6907_()) {
                if (player.m_20148_().equals(uuid)) {
                    texture = player.m_108560_();
                    break;
                }
            }
        }
        if (texture == null) {
            // With no UUID, a fixed UUID of two zero longs picks the default skin, so a missing
            // author still gets a head.
            texture = DefaultPlayerSkin.m_118627_(uuid == null ? new UUID(0L, 0L) : uuid);
        }

        // Blending is on before the two draws so that see-through pixels in the second region let
        // the first show through.
        RenderSystem.enableBlend();
        // Two 8×8 regions of the 64×64 texture, at u 8 and u 40, are drawn at the same spot, the
        // second over the first.
        g.m_280163_(texture, x, y, 8.0f, 8.0f, 8, 8, 64, 64);
        g.m_280163_(texture, x, y, 40.0f, 8.0f, 8, 8, 64, 64);
        // A null author, null name or blank name is shown as "unknown".
        String name = author == null || author.name == null || author.name.isBlank() ? "unknown" : author.name;
        g.m_280056_(font, "by " + name, x + 12, y, 0xFFE0E0E0, false);
    }

    public static void drawHead(GuiGraphics g, int x, int y, ChangeAuthorDto author, int size) {
        ResourceLocation texture = null;
        UUID uuid = uuid(author);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && uuid != null) {
            for (var player : mc.f_91073_.m_6907_()) {
                if (player.m_20148_().equals(uuid)) {
                    texture = player.m_108560_();
                    break;
                }
            }
        }
        if (texture == null) {
            texture = DefaultPlayerSkin.m_118627_(uuid == null ? new UUID(0L, 0L) : uuid);
        }
        // Same two regions as draw, but stretched to size×size, with no label.
        g.m_280411_(texture, x, y, size, size, 8.0f, 8.0f, 8, 8, 64, 64);
        g.m_280411_(texture, x, y, size, size, 40.0f, 8.0f, 8, 8, 64, 64);
    }

    /**
     * Returns null for a missing or blank UUID string and for one UUID.fromString rejects, so
     * callers treat all three alike.
     */
    private static UUID uuid(ChangeAuthorDto author) {
        if (author == null || author.uuid == null || author.uuid.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(author.uuid);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
