// Stand-in for Forge's net.minecraftforge.client.event.RenderLevelStageEvent: posted on the Forge
// bus at each stage of drawing the level, with the pose and camera of that frame.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Camera getCamera() {
        return camera;
    }

    /** The stages the host posts, in drawing order. */
    public static final class Stage {
        /**
         * This stub has only these two stages, while Forge defines many more.
         */
        public static final Stage AFTER_SOLID_BLOCKS = new Stage();
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage();

        private Stage() {
        }
    }
}
