/*
 * Item that toggles crate marking on a clicked container. For players who pass
 * CyteTiaConfig.canEdit, it unmarks a block that already has crate info, or else marks it with a
 * tier taken from the wand's NBT and the default profile. It reports the outcome in chat and then
 * pushes a fresh snapshot to every player. Its tooltip shows the tier the wand holds.
 */
package cytetia.crate;

import cytetia.config.CyteTiaConfig;
import cytetia.network.CyteTiaNetwork;
import cytetia.wand.WandNbt;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CrateMarkerWandItem extends Item {
    public CrateMarkerWandItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // When the level is not a ServerLevel or the user not a ServerPlayer, it returns SUCCESS
        // without changing anything.
        if (!(ctx.m_43725_() instanceof ServerLevel level) || !(ctx.m_43723_() instanceof ServerPlayer player)) return InteractionResult.SUCCESS;
        if (!CyteTiaConfig.canEdit(player)) {
            player.m_213846_(Component.m_237113_("CyteTia: no permission"));
            return InteractionResult.CONSUME;
        }
        if (!CrateManager.isSupportedContainer(level, ctx.m_8083_())) {
            CrateManager.send(player, "this block is not a supported container");
            return InteractionResult.CONSUME;
        }

        // A second use on the same block reverses the first; if unmark returns false the player is
        // told the block is not a crate.
        if (CrateManager.info(level, ctx.m_8083_()).isPresent()) {
            boolean removed = CrateManager.unmark(level, ctx.m_8083_(), player);
            CrateManager.send(player, removed ? "unmarked BR crate" : "this container is not a BR crate");
        } else {
            // The tier comes from WandNbt.resolveTier with the stack and the level's f_46441_
            // field, and the mark is tagged MARK_CRATE with the acting player.
            String tier = WandNbt.resolveTier(ctx.m_43722_(), level.f_46441_);
            var info = CrateManager.mark(level, ctx.m_8083_(), tier, CyteTiaConfig.DEFAULT_PROFILE.get(), player, "MARK_CRATE");
            CrateManager.send(player, "marked BR crate: " + info.tier());
        }
        // Reached only after a mark or unmark attempt; rejected uses return earlier and send no
        // snapshot.
        CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("RMB/LMB chest: mark or unmark").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Class: " + WandNbt.tierOrDefault(stack)).m_130940_(ChatFormatting.AQUA));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
