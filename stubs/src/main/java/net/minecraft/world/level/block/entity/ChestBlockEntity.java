// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity: a 27-slot
// chest container.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        // The title is literal text; the real chest uses a translatable name.
        super(pos, state, "Chest");
    }
}
