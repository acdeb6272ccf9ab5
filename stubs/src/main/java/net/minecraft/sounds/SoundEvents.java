// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the sounds the mod plays. Some are
// plain events, some are registry references read with m_203334_() (or get()), as the code uses
// them; the ids name what each one is played for here.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** Played when a crate opening finishes. */
    public static final SoundEvent f_11871_ = event("entity.player.levelup");
    /** Played when an encrypted-crate input resets the puzzle. */
    public static final Holder.Reference<SoundEvent> f_12209_ = reference("block.note_block.basedrum");
    /** Played when an encrypted crate is solved. */
    public static final Holder.Reference<SoundEvent> f_12211_ = reference("block.note_block.bell");
    /** Played for each opening tick and accepted input. */
    public static final Holder.Reference<SoundEvent> f_12215_ = reference("block.note_block.hat");
    /** Played with the loot-ready announcement. */
    public static final Holder.Reference<SoundEvent> f_12216_ = reference("block.note_block.pling");

    private SoundEvents() {
    }

    private static SoundEvent event(String path) {
        return new SoundEvent(new ResourceLocation(path));
    }

    private static Holder.Reference<SoundEvent> reference(String path) {
        return new Holder.Reference<>(event(path));
    }
}
