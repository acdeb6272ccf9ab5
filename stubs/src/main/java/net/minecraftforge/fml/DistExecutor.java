// Stand-in for Forge's net.minecraftforge.fml.DistExecutor: runs side-specific code. The
// integrated host is a physical client (with its own server), so CLIENT code runs.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /**
     * The side is always CLIENT in this stub, unlike Forge, which reads the side the game runs on.
     */
    private static final Dist PHYSICAL_SIDE = Dist.CLIENT;

    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == PHYSICAL_SIDE) {
            toRun.get().run();
        }
    }
}
