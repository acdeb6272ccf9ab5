/*
 * Defines a held tool that, only on the server, toggles a supported container between crate and
 * non-crate, or requests the admin GUI when used through the hand-held handler. When a clicked
 * container already has crate info, it is unmarked. Otherwise it is marked from the preset whose
 * id WandNbt stored on the stack, or, without one, from the stack's tier with the configured
 * default profile. Each toggle attempt then broadcasts a snapshot to all players. Both use
 * handlers check CyteTiaConfig.canEdit first, and the tooltip reads the same stack NBT.
 */
package cytetia.wand;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateInfo;
import cytetia.crate.CrateManager;
import cytetia.network.CyteTiaNetwork;
import cytetia.network.packet.OpenAdminGuiPacket;
import cytetia.preset.CratePreset;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CratePresetWandItem extends Item {
    public CratePresetWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // All work happens only with a server level and server player; any other side reports
        // SUCCESS and stops.
        if (!(context.m_43725_() instanceof ServerLevel serverLevel) || !(context.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        // Permission is checked before the container test, so unauthorised players see the message
        // even on non-containers; CONSUME ends handling.
        if (!CyteTiaConfig.canEdit(player)) {
            player.m_213846_(Component.m_237113_("CyteTia: no permission"));
            return InteractionResult.CONSUME;
        }
        // Unsupported blocks return PASS, and no snapshot is sent.
        if (!CrateManager.isSupportedContainer(serverLevel, context.m_8083_())) {
            return InteractionResult.PASS;
        }

        // Existing crates are unmarked whatever preset or tier the wand holds.
        if (CrateManager.info(serverLevel, context.m_8083_()).isPresent()) {
            boolean unmarked = CrateManager.unmark(serverLevel, context.m_8083_(), player);
            // The boolean from unmark only selects which chat message is sent.
            CrateManager.send(player, unmarked ? "unmarked BR crate" : "this container is not a BR crate");
        } else {
            // A blank preset id skips the registry lookup; an id the lookup returns empty for also
            // falls through to tier marking.
            Optional<CratePreset> presetOpt = WandNbt.preset(context.m_43722_()).isBlank()
                    ? Optional.<CratePreset>empty()
                    : CyteTiaMod.PRESETS.get(WandNbt.preset(context.m_43722_()));
            CrateInfo info;
            if (presetOpt.isPresent()) {
                info = CrateManager.applyPreset(serverLevel, context.m_8083_(), presetOpt.get(), player);
            } else {
                // A stored "random" tier is resolved here with the level's random source, so
                // repeated marks can get different tiers.
                String tier = WandNbt.resolveTier(context.m_43722_(), serverLevel.f_46441_);
                info = CrateManager.mark(serverLevel, context.m_8083_(), tier, CyteTiaConfig.DEFAULT_PROFILE.get(), player, "MARK_CRATE");
            }
            CrateManager.send(player, "marked BR crate: " + info.tier());
        }
        // This runs after both branches, including when unmark reported the block was not a crate.
        CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server sends the GUI request or denial; every path returns the same holder
        // built from the stack and level.m_5776_().
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        if (CyteTiaConfig.canEdit(serverPlayer)) {
            // No screen is opened here; only a packet carrying "Crates" is sent to this player.
            CyteTiaNetwork.sendToPlayer(serverPlayer, new OpenAdminGuiPacket("Crates"));
        } else {
            serverPlayer.m_213846_(Component.m_237113_("CyteTia: no permission").m_130940_(ChatFormatting.RED));
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("BR crate class tool").m_130940_(ChatFormatting.AQUA));
        if (!WandNbt.preset(stack).isBlank()) {
            tooltip.add(Component.m_237113_("Preset: " + WandNbt.displayName(stack)).m_130940_(ChatFormatting.AQUA));
        }
        // The label is "Mode:" only when the normalised tier equals "simple". An unrecognised or
        // missing tier normalises to, and displays as, "common".
        tooltip.add(Component.m_237113_(("simple".equals(WandNbt.tierOrDefault(stack)) ? "Mode: " : "Class: ") + WandNbt.tierOrDefault(stack)).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("RMB/LMB crate: mark or unmark").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("RMB air: open workbench").m_130940_(ChatFormatting.GRAY));
        // The default tooltip lines are appended after the custom ones.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
