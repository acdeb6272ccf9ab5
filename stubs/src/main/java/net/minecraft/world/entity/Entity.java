// Stand-in for Minecraft's net.minecraft.world.entity.Entity: something in a level with a
// position, an id, and (host-set) the block it looks at.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private BlockPos lookTarget;
    /** Host-only: false from the entity's death until it respawns. */
    public boolean alive = true;

    protected Entity(Level level) {
        this.level = level;
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** getUUID() */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID(uuid) */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** setPos(x, y, z): feet position. */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** position(): feet position. */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** getEyePosition() */
    public Vec3 m_146892_() {
        return new Vec3(x, y + m_20192_(), z);
    }

    /** getEyeHeight() */
    public float m_20192_() {
        // Fixed for every entity here; Minecraft's depends on entity type and pose.
        return 1.62F;
    }

    /** blockPosition(): the block the feet are in. */
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** distanceToSqr(x, y, z) from the feet position. */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isAlive() */
    public boolean m_6084_() {
        return alive;
    }

    /** getPermissionLevel() */
    protected int m_8088_() {
        return 0;
    }

    /** createCommandSourceStack(): commands run as this entity, with its permission level. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(level.m_7654_(), this, m_8088_());
    }

    /**
     * pick(distance, partialTicks, hitFluids): the host-set look target, when it is a block (not
     * air) in a loaded chunk of this entity's level within reach of the eyes; otherwise a miss.
     */
    public HitResult m_19907_(double distance, float partialTicks, boolean hitFluids) {
        Vec3 eye = m_146892_();
        BlockPos target = lookTarget;
        if (target != null && level.m_46805_(target) && level.m_8055_(target).m_60734_() != Blocks.f_50016_) {
            double nearestX = Math.max(target.m_123341_(), Math.min(eye.f_82479_, target.m_123341_() + 1.0D));
            double nearestY = Math.max(target.m_123342_(), Math.min(eye.f_82480_, target.m_123342_() + 1.0D));
            double nearestZ = Math.max(target.m_123343_(), Math.min(eye.f_82481_, target.m_123343_() + 1.0D));
            double dx = nearestX - eye.f_82479_;
            double dy = nearestY - eye.f_82480_;
            double dz = nearestZ - eye.f_82481_;
            if (dx * dx + dy * dy + dz * dz <= distance * distance) {
                return new BlockHitResult(target, false);
            }
        }
        return new BlockHitResult(m_20183_(), true);
    }

    // ---- host-only members ----

    /** Host-only: the block this entity looks at, or null to look at nothing. */
    public void setLookTarget(BlockPos target) {
        this.lookTarget = target == null ? null : target.m_7949_();
    }

    /** Host-only: the host-set look target, or null. */
    public BlockPos getLookTarget() {
        return lookTarget;
    }
}
