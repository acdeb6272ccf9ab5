// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BarrelBlockEntity: a 27-slot
// barrel container.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends BaseContainerBlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        // The title is literal text; the real barrel uses a translatable name.
        super(pos, state, "Barrel");
    }
}
