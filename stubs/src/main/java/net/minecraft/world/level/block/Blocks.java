// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the few blocks the host
// places (air, stone, chest, trapped chest, barrel).
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.TrappedChestBlockEntity;

public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block("air");
    /** STONE */
    public static final Block f_50069_ = new Block("stone");
    /** CHEST */
    public static final Block f_50087_ = new ChestBlock("chest", ChestBlockEntity::new);
    /** TRAPPED_CHEST */
    public static final Block f_50325_ = new ChestBlock("trapped_chest", TrappedChestBlockEntity::new);
    /** BARREL */
    public static final Block f_50618_ = new BarrelBlock("barrel", BarrelBlockEntity::new);

    /**
     * Only these five blocks exist here, unlike the real Blocks, which registers every block.
     */
    private static final List<Block> ALL = List.of(f_50016_, f_50069_, f_50087_, f_50325_, f_50618_);

    private Blocks() {
    }

    /** Host-only: the block with this id path ("chest", "minecraft:barrel" ...), or null. */
    public static Block byName(String name) {
        String path = name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
        for (Block block : ALL) {
            if (block.name().equals(path)) {
                return block;
            }
        }
        return null;
    }
}
