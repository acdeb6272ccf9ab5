// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext: a player's right-click
// on a block with an item: level, player, the stack in the hand and the clicked block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this.level = player.m_9236_();
        this.player = player;
        this.itemStack = player.m_21120_(hand);
        // Vanilla also gives the hand, clicked face and hit location.
        this.hitResult = hitResult;
    }

    /** getLevel. */
    public Level m_43725_() {
        return this.level;
    }

    /** getPlayer. */
    public Player m_43723_() {
        return this.player;
    }

    /** getItemInHand. */
    public ItemStack m_43722_() {
        return this.itemStack;
    }

    /** getClickedPos. */
    public BlockPos m_8083_() {
        return this.hitResult.m_82425_();
    }
}
