/*
 * Pure helpers for double-chest halves: connection finds the side a half joins on, isPair checks
 * that two states form a matching pair, and canonical picks one position to stand for both halves.
 */
package cytetia.crate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class ChestPairing {
    private ChestPairing() {}

    /**
     * Returns null for a null facing, a null or SINGLE type, or a facing whose
     * m_122434_().m_122478_() holds; otherwise LEFT maps to m_122427_ and RIGHT to m_122428_.
     */
    public static Direction connection(Direction facing, ChestType type) {
        if (facing == null || facing.m_122434_().m_122478_() || type == null || type == ChestType.SINGLE) return null;
        return type == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_();
    }

    /**
     * LEFT with RIGHT on the same block and facing passes; LEFT with LEFT fails.
     */
    public static boolean isPair(Direction facing, ChestType type, Direction otherFacing, ChestType otherType, boolean sameBlock) {
        return sameBlock && facing == otherFacing && connection(facing, type) != null && otherType != null && otherType != ChestType.SINGLE && otherType != type;
    }

    /**
     * Compares m_123341_, then m_123342_, then m_123343_ and keeps the lesser position, first on a
     * full tie, so either argument order gives the same result.
     */
    public static BlockPos canonical(BlockPos first, BlockPos second) {
        int cmp = Integer.compare(first.m_123341_(), second.m_123341_());
        if (cmp == 0) cmp = Integer.compare(first.m_123342_(), second.m_123342_());
        if (cmp == 0) cmp = Integer.compare(first.m_123343_(), second.m_123343_());
        return (cmp <= 0 ? first : second).m_7949_();
    }
}
