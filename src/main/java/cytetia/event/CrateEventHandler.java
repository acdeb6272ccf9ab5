/*
 * Routes Forge server events into the crate system. Wand clicks on supported containers mark or
 * unmark crates. Other right clicks either start a crate opening or fill a marked crate. Break and
 * explosion events are filtered through CrateSecurityPolicy. The END phase of each server tick
 * drives the opening, loot editor presence and refill queue managers, and every twentieth tick
 * starts a prune pass over loaded crates. Logout, death, respawn, dimension change and closing the
 * opening menu cancel that player's opening, and server stop clears all three managers. Each mark,
 * unmark or successful prune broadcasts a fresh snapshot to all players.
 */
package cytetia.event;

import cytetia.collaboration.LootEditorPresenceManager;
import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateInfo;
import cytetia.crate.CrateManager;
import cytetia.crate.CrateRefillQueue;
import cytetia.crate.CrateSavedData;
import cytetia.crate.CrateSecurityPolicy;
import cytetia.network.CyteTiaNetwork;
import cytetia.opening.CrateOpeningManager;
import cytetia.opening.CrateOpeningMenu;
import cytetia.registry.ModItems;
import cytetia.wand.WandNbt;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The handlers are instance methods, but the tick counter is static, so it is shared by every
 * registered instance of this class.
 */
public class CrateEventHandler {
    /**
     * Number of END-phase ticks between prune passes. When the counter is at 19, the next END tick
     * raises it to 20, resets it to 0 and runs a pass.
     */
    private static final int STALE_CRATE_CHECK_INTERVAL_TICKS = 20;
    /**
     * Passed as the check limit to pruneInvalidLoadedCrates on each prune pass.
     */
    private static final int STALE_CRATE_CHECKS_PER_RUN = 64;
    /**
     * Counts END-phase ticks since the last prune pass and is reset to 0 once it reaches the
     * interval.
     */
    private static int staleCrateCheckTicks;

    /**
     * Left-clicking a supported container with either wand toggles its crate marking. The event is
     * cancelled before the server-side checks, so the click is consumed on both logical sides and
     * not only on the server.
     */
    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        ItemStack stack = event.getEntity().m_21205_();
        if (!stack.m_150930_(ModItems.CRATE_MARKER_WAND.get()) && !stack.m_150930_(ModItems.CRATE_PRESET_WAND.get())) {
            return;
        }
        if (!CrateManager.isSupportedContainer(event.getLevel(), event.getPos())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
        // Client-side events stop here after cancelling, because marking needs the server level
        // and player.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Players without edit rights get a message, but their click stays cancelled.
        if (!CyteTiaConfig.canEdit(player)) {
            CrateManager.send(player, "no permission");
            return;
        }
        applyMarkerWand(level, player, event.getPos(), stack);
    }

    /**
     * With a wand in the main hand, a right click passes through untouched. Otherwise a crate
     * opening is tried first. If handleOpen declines, fillMarkedCrate runs and the normal
     * container interaction goes ahead.
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // On the client side this returns early without cancelling, so this handler never blocks
        // the client's own interaction.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!CrateManager.isSupportedContainer(level, event.getPos())) {
            return;
        }
        Optional<CrateInfo> marker = CrateManager.info(level, event.getPos());
        // Off-hand clicks on a marked crate are cancelled, so the main-hand event alone decides
        // what happens to a marked crate. Off-hand clicks on unmarked containers pass.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            if (marker.isPresent()) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.CONSUME);
            }
            return;
        }
        ItemStack stack = player.m_21120_(event.getHand());
        boolean wand = stack.m_150930_(ModItems.CRATE_MARKER_WAND.get()) || stack.m_150930_(ModItems.CRATE_PRESET_WAND.get());
        // A wand in the main hand skips both opening and filling, and the event is not cancelled.
        if (wand) {
            return;
        }
        // When handleOpen returns true, the opening flow takes over the click and the normal
        // container open is cancelled.
        if (CrateOpeningManager.handleOpen(level, player, event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
            return;
        }
        // Reached when handleOpen returns false. fillMarkedCrate is called with false and true,
        // and the event is left uncancelled.
        CrateManager.fillMarkedCrate(level, event.getPos(), false, true);
    }

    /**
     * Runs at LOWEST priority and returns if another handler already cancelled the break. A break
     * that is allowed on a marked crate unmarks it and broadcasts a snapshot.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        Optional<CrateInfo> info = CrateManager.info(level, event.getPos());
        if (info.isEmpty()) {
            return;
        }
        // Crates that are being opened are refused before the config check, so
        // DENY_BREAK_UNOPENED_CRATES has no effect on them here.
        if (CrateOpeningManager.isOpening(level, event.getPos())) {
            event.setCanceled(true);
            CrateManager.send(player, "this crate is opening");
            return;
        }
        CrateSavedData data = CrateManager.data(level.m_7654_());
        CrateInfo crateInfo = info.get();
        // The third argument is true when the crate was generated for the current match. For
        // example, generatedForMatch 7 with currentMatchId 7 gives true, and a crate from match 6
        // gives false.
        boolean breakProtected = CrateSecurityPolicy.shouldProtectFromDestruction(
                CyteTiaConfig.DENY_BREAK_UNOPENED_CRATES.get(),
                crateInfo.opened(),
                crateInfo.generatedForMatch() == data.currentMatchId()
        );
        if (breakProtected) {
            event.setCanceled(true);
            CrateManager.send(player, "open this crate before breaking it");
            return;
        }
        // The break goes ahead. The marking is removed, with the player passed to unmark, and then
        // every client receives a new snapshot.
        CrateManager.unmark(level, event.getPos(), player);
        CyteTiaNetwork.sendSnapshotToAll(level.m_7654_());
    }

    /**
     * Unlike onBreak, this skips all protection when DENY_BREAK_UNOPENED_CRATES is off, so crates
     * that are being opened are not spared either. With the option on, protected positions are
     * removed from the affected list, and the explosion leaves those blocks in place.
     */
    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !CyteTiaConfig.DENY_BREAK_UNOPENED_CRATES.get()) {
            return;
        }
        // Read once, so every position is compared against the same current match id.
        CrateSavedData data = CrateManager.data(level.m_7654_());
        // Spare crates that are being opened or are still protected in the current match
        event.getAffectedBlocks().removeIf(pos -> CrateManager.info(level, pos)
                .map(crateInfo -> CrateOpeningManager.isOpening(level, pos)
                        || CrateSecurityPolicy.shouldProtectFromDestruction(true, crateInfo.opened(),
                        crateInfo.generatedForMatch() == data.currentMatchId()))
                .orElse(false));
    }

    /**
     * Work is done only in the END phase, so each server tick advances the managers once rather
     * than once per phase.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            // The opening, presence and refill managers tick in this order before the prune
            // counter advances.
            CrateOpeningManager.tick(event.getServer());
            LootEditorPresenceManager.tick(event.getServer());
            CrateRefillQueue.tick(event.getServer());
            staleCrateCheckTicks++;
            if (staleCrateCheckTicks >= STALE_CRATE_CHECK_INTERVAL_TICKS) {
                staleCrateCheckTicks = 0;
                int prunedCrates = CrateManager.pruneInvalidLoadedCrates(
                        event.getServer(),
                        STALE_CRATE_CHECKS_PER_RUN
                );
                // A snapshot is broadcast only when a pass pruned at least one crate, so passes
                // with nothing pruned send nothing.
                if (prunedCrates > 0) {
                    CyteTiaNetwork.sendSnapshotToAll(event.getServer());
                }
            }
        }
    }

    /**
     * Disconnecting cancels the player's opening and removes their loot editor presence.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CrateOpeningManager.cancelForPlayer(player, "player disconnected");
            LootEditorPresenceManager.remove(player);
        }
    }

    /**
     * Closing a CrateOpeningMenu is reported to the opening manager, and other containers are
     * ignored.
     */
    @SubscribeEvent
    public void onPlayerContainerClosed(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getContainer() instanceof CrateOpeningMenu menu) {
            CrateOpeningManager.onMenuClosed(player, menu);
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CrateOpeningManager.cancelForPlayer(player, "player changed dimension");
        }
    }

    /**
     * This event fires for every living entity, and only server players are acted on.
     */
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CrateOpeningManager.cancelForPlayer(player, "player died");
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CrateOpeningManager.cancelForPlayer(player, "player respawned");
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        CrateOpeningManager.cancelAll(event.getServer());
        CrateRefillQueue.cancel(event.getServer());
        LootEditorPresenceManager.clear(event.getServer());
    }

    /**
     * Toggles the marking. An existing crate is unmarked. Otherwise the container is marked with
     * the tier from WandNbt.resolveTier, which is given the wand stack and level.f_46441_,
     * together with the configured default profile and the "MARK_CRATE" label. A snapshot is
     * broadcast in both branches.
     */
    private static void applyMarkerWand(ServerLevel level, ServerPlayer player, BlockPos pos, ItemStack stack) {
        if (CrateManager.info(level, pos).isPresent()) {
            boolean removed = CrateManager.unmark(level, pos, player);
            // unmark can still return false, and in that case the player is told the container is
            // not a crate.
            CrateManager.send(player, removed ? "unmarked BR crate" : "this container is not a BR crate");
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
            return;
        }
        var tier = WandNbt.resolveTier(stack, level.f_46441_);
        var info = CrateManager.mark(level, pos, tier, CyteTiaConfig.DEFAULT_PROFILE.get(), player, "MARK_CRATE");
        CrateManager.send(player, "marked BR crate: " + info.tier());
        CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
    }

}
