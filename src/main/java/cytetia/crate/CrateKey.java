/*
 * Value key pairing a dimension with a block position; as a record it compares by both parts, so
 * it suits map lookups.
 */
package cytetia.crate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record CrateKey(ResourceKey<Level> dimension, BlockPos pos) {
    /**
     * Passes pos through m_7949_, as CrateInfo does with its own position.
     */
    public static CrateKey of(Level level, BlockPos pos) { return new CrateKey(level.m_46472_(), pos.m_7949_()); }
}
