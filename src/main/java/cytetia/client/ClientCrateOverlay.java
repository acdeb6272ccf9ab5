/*
 * Keeps a client copy of enabled crate positions from the latest GuiSnapshot. While the player
 * holds either crate wand, it draws each such crate in the current dimension within 96 blocks as a
 * coloured wireframe that shows through blocks. update replaces the whole map on each snapshot.
 * render reads the map at the AFTER_TRANSLUCENT_BLOCKS stage, puts all geometry into one quad
 * buffer and draws it once. Each box is twelve edges, and each edge is a thin solid cuboid of six
 * quads.
 */
package cytetia.client;

import cytetia.gui_data.CrateDto;
import cytetia.gui_data.GuiSnapshot;
import cytetia.loot.LootItemClassifier;
import cytetia.registry.ModItems;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class ClientCrateOverlay {
    /**
     * Padding added on each side of an edge, so each bar is 0.036 blocks thick.
     */
    private static final double EDGE_THICKNESS = 0.018D;
    /**
     * Keyed by dimension and coordinates, so duplicate positions in a snapshot collapse to the
     * last one. Insertion order follows the snapshot.
     */
    private static final Map<String, OverlayCrate> CRATES = new LinkedHashMap<>();

    private ClientCrateOverlay() {}

    public static void update(GuiSnapshot snapshot) {
        // Clearing first means a null snapshot empties the overlay instead of leaving old crates.
        CRATES.clear();
        if (snapshot == null) {
            return;
        }
        for (CrateDto crate : snapshot.crates) {
            if (crate.enabled) {
                CRATES.put(key(crate.dimension, crate.x, crate.y, crate.z),
                        new OverlayCrate(crate.dimension, new BlockPos(crate.x, crate.y, crate.z), crate.tier));
            }
        }
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || CRATES.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !holdsCrateWand(player)) {
            return;
        }
        ResourceLocation dimension = minecraft.f_91073_.m_46472_().m_135782_();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack stack = event.getPoseStack();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();

        // The push here must pair with the pop at the end. Translating by the negative camera
        // position lets vertices be given in world coordinates.
        stack.m_85836_();
        stack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        // Uses format f_85815_, which addVertex fills with a position and a colour for each
        // vertex.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (OverlayCrate crate : CRATES.values()) {
            // Compares squared distance against 96 × 96 = 9216. A crate 90 blocks away gives 8100
            // and is drawn; one 100 blocks away gives 10000 and is skipped.
            if (!crate.dimension().equals(dimension.toString())
                    || crate.pos().m_123331_(BlockPos.m_274446_(camera)) > 96.0D * 96.0D) {
                continue;
            }
            // Only positions that still hold a Container block entity are drawn, so a crate block
            // that has been removed disappears from the overlay.
            if (minecraft.f_91073_.m_7702_(crate.pos()) instanceof Container) {
                int color = color(crate.tier());
                // Unpacks the 0xRRGGBB value into 0..1 channels; for example 0x9A9A9A gives 154 /
                // 255 ≈ 0.604 for each channel.
                float red = ((color >> 16) & 0xFF) / 255.0F;
                float green = ((color >> 8) & 0xFF) / 255.0F;
                float blue = (color & 0xFF) / 255.0F;
                // Grows the block's box by 0.035 on every side and raises its top by a further
                // 0.05, so y runs from −0.035 to 1.085 above the block's base.
                AABB box = new AABB(crate.pos()).m_82400_(0.035D).m_82363_(0.0D, 0.05D, 0.0D);
                addCrateBox(stack, buffer, box, red, green, blue, 0.82F);
            }
        }
        // Blending lets the 0.82 alpha show, turning off the depth test makes boxes visible
        // through walls, and turning off culling shows faces from either side. The states are
        // restored afterwards so later rendering is unaffected.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        // m_231175_ finishes the buffer, and the upload call then draws everything added above in
        // one go.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        stack.m_85849_();
    }

    /**
     * Emits the twelve edges of the box: four running along X, four along Y and four along Z.
     */
    private static void addCrateBox(PoseStack stack, BufferBuilder buffer, AABB box,
            float red, float green, float blue, float alpha) {
        Matrix4f matrix = stack.m_85850_().m_252922_();
        double minX = box.f_82288_;
        double minY = box.f_82289_;
        double minZ = box.f_82290_;
        double maxX = box.f_82291_;
        double maxY = box.f_82292_;
        double maxZ = box.f_82293_;
        addEdge(buffer, matrix, minX, minY, minZ, maxX, minY, minZ, red, green, blue, alpha);
        addEdge(buffer, matrix, minX, minY, maxZ, maxX, minY, maxZ, red, green, blue, alpha);
        addEdge(buffer, matrix, minX, maxY, minZ, maxX, maxY, minZ, red, green, blue, alpha);
        addEdge(buffer, matrix, minX, maxY, maxZ, maxX, maxY, maxZ, red, green, blue, alpha);
        addEdge(buffer, matrix, minX, minY, minZ, minX, maxY, minZ, red, green, blue, alpha);
        addEdge(buffer, matrix, maxX, minY, minZ, maxX, maxY, minZ, red, green, blue, alpha);
        addEdge(buffer, matrix, minX, minY, maxZ, minX, maxY, maxZ, red, green, blue, alpha);
        addEdge(buffer, matrix, maxX, minY, maxZ, maxX, maxY, maxZ, red, green, blue, alpha);
        addEdge(buffer, matrix, minX, minY, minZ, minX, minY, maxZ, red, green, blue, alpha);
        addEdge(buffer, matrix, maxX, minY, minZ, maxX, minY, maxZ, red, green, blue, alpha);
        addEdge(buffer, matrix, minX, maxY, minZ, minX, maxY, maxZ, red, green, blue, alpha);
        addEdge(buffer, matrix, maxX, maxY, minZ, maxX, maxY, maxZ, red, green, blue, alpha);
    }

    // Thickens one box edge into a thin bar by padding the two axes it does not run along.
    private static void addEdge(BufferBuilder buffer, Matrix4f matrix,
            double x1, double y1, double z1, double x2, double y2, double z2,
            float red, float green, float blue, float alpha) {
        double minX = Math.min(x1, x2);
        double minY = Math.min(y1, y2);
        double minZ = Math.min(z1, z2);
        double maxX = Math.max(x1, x2);
        double maxY = Math.max(y1, y2);
        double maxZ = Math.max(z1, z2);

        double padding = EDGE_THICKNESS;
        // The axis the edge runs along is found from which coordinate differs. For example,
        // (0,0,0)→(1,0,0) becomes a bar with x from 0 to 1 and y and z from −0.018 to 0.018.
        if (Math.abs(x1 - x2) > 0.0001D) {
            minY -= padding;
            maxY += padding;
            minZ -= padding;
            maxZ += padding;
        } else if (Math.abs(y1 - y2) > 0.0001D) {
            minX -= padding;
            maxX += padding;
            minZ -= padding;
            maxZ += padding;
        } else {
            minX -= padding;
            maxX += padding;
            minY -= padding;
            maxY += padding;
        }

        addBoxFaces(buffer, matrix, minX, minY, minZ, maxX, maxY, maxZ, red, green, blue, alpha);
    }

    /**
     * Adds the six faces of the cuboid in this order: −Z, +Z, −X, +X, +Y and −Y. Culling is off
     * while they are drawn.
     */
    private static void addBoxFaces(BufferBuilder buffer, Matrix4f matrix,
            double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            float red, float green, float blue, float alpha) {
        addQuad(buffer, matrix, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ, red, green, blue, alpha);
        addQuad(buffer, matrix, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ, red, green, blue, alpha);
        addQuad(buffer, matrix, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, red, green, blue, alpha);
        addQuad(buffer, matrix, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, red, green, blue, alpha);
        addQuad(buffer, matrix, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ, red, green, blue, alpha);
        addQuad(buffer, matrix, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ, red, green, blue, alpha);
    }

    private static void addQuad(BufferBuilder buffer, Matrix4f matrix,
            double x1, double y1, double z1, double x2, double y2, double z2,
            double x3, double y3, double z3, double x4, double y4, double z4,
            float red, float green, float blue, float alpha) {
        addVertex(buffer, matrix, x1, y1, z1, red, green, blue, alpha);
        addVertex(buffer, matrix, x2, y2, z2, red, green, blue, alpha);
        addVertex(buffer, matrix, x3, y3, z3, red, green, blue, alpha);
        addVertex(buffer, matrix, x4, y4, z4, red, green, blue, alpha);
    }

    private static void addVertex(BufferBuilder buffer, Matrix4f matrix,
            double x, double y, double z,
            float red, float green, float blue, float alpha) {
        // Each vertex is transformed by the pose matrix, which holds the camera translation, and
        // m_5752_ ends the vertex.
        buffer.m_252986_(matrix, (float) x, (float) y, (float) z)
                .m_85950_(red, green, blue, alpha)
                .m_5752_();
    }

    /**
     * Checks both the main hand and the off hand.
     */
    private static boolean holdsCrateWand(Player player) {
        return isCrateWand(player.m_21205_()) || isCrateWand(player.m_21206_());
    }

    private static boolean isCrateWand(ItemStack stack) {
        return stack.m_150930_(ModItems.CRATE_MARKER_WAND.get())
                || stack.m_150930_(ModItems.CRATE_PRESET_WAND.get());
    }

    /**
     * Parses the classifier's hex colour with any leading '#' removed, so "#FFAA00" gives
     * 0xFFAA00. Any exception falls back to white for the tier "random" in any letter case, and to
     * grey otherwise; a null tier gives grey.
     */
    private static int color(String tier) {
        try {
            String colour = LootItemClassifier.color(tier).replace("#", "");
            return Integer.parseInt(colour, 16);
        } catch (Exception ignored) {
            return "random".equals((tier == null ? "" : tier).toLowerCase(Locale.ROOT)) ? 0xFFFFFF : 0x9A9A9A;
        }
    }

    private static String key(String dimension, int x, int y, int z) {
        return dimension + ":" + x + ":" + y + ":" + z;
    }

    private record OverlayCrate(String dimension, BlockPos pos, String tier) {}
}
