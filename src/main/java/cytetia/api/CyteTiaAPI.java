/*
 * Static entry points that let other mods start, force-reset, queue refills, validate and query
 * CyteTia matches. Every start path first reloads loot profiles. It then asks
 * ExternalMatchStartPolicy whether the config and validation result forbid the start, and only
 * calls CrateManager if they do not. External starts also record the controller, match id, seed
 * and game time in the saved data and push a snapshot to all clients. Replies are built on
 * statusTag, which copies saved-data fields and refill-queue counters, or on resultTag for plain
 * success and message replies.
 */
package cytetia.api;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateManager;
import cytetia.crate.CrateRefillQueue;
import cytetia.crate.CrateSavedData;
import cytetia.integration.brr.BRRCompat;
import cytetia.loot.LootValidationReport;
import cytetia.network.CyteTiaNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Static facade for other mods. Most calls return a CompoundTag carrying "available", "success"
 * and "message", so callers can test the result without linking against CyteTia types.
 */
public final class CyteTiaAPI {
    private CyteTiaAPI() {
    }

    public static boolean isAvailable() {
        return true;
    }

    public static CompoundTag startMatch(MinecraftServer server, long seed) {
        // Internal start with no player and no controller, so only the strict-whitelist rule can
        // refuse it.
        return startMatchInternal(server, seed, null, false, "", 0);
    }

    /**
     * Passes the player through to CrateManager but returns only the success flag, so the caller
     * does not get the refusal reason.
     */
    public static boolean startMatch(MinecraftServer server, long seed, net.minecraft.server.level.ServerPlayer player) {
        return startMatchInternal(server, seed, player, false, "", 0).m_128471_("success");
    }

    public static CompoundTag startMatch(MinecraftServer server) {
        // No seed is supplied, so one is taken from the server at call time and repeated calls
        // normally give different matches.
        return startMatchInternal(server, server.m_129783_().f_46441_.m_188505_(), null, false, "", 0);
    }

    public static CompoundTag startMatchFromExternalController(
        MinecraftServer server,
        String controller,
        int matchId,
        long seed
    ) {
        // A null controller becomes empty, and a blank controller never passes the repeat check
        // below, so it always goes through a real start.
        String safeController = controller == null ? "" : controller;
        CrateSavedData data = CrateManager.data(server);
        // Repeat check: the same controller (compared case-insensitively) and the same match id
        // return the current status with already_started set, without reloading profiles or
        // touching crates. For example, with "BRR" match 7 recorded, a call with "brr" and 7
        // returns early, while a call with match 8 starts anew.
        if (!safeController.isBlank()
            && safeController.equalsIgnoreCase(data.externalController())
            && data.externalMatchId() == matchId) {
            CompoundTag tag = statusTag(server);
            tag.m_128379_("success", true);
            tag.m_128379_("already_started", true);
            tag.m_128359_("message", "CyteTia already started for " + safeController + " match #" + matchId);
            return tag;
        }

        return startMatchInternal(server, seed, null, true, safeController, matchId);
    }

    public static CompoundTag forceResetForExternalMatch(
        MinecraftServer server,
        String controller,
        int matchId,
        long seed
    ) {
        String safeController = controller == null ? "" : controller;
        // There is no already-started shortcut here, so profiles are always reloaded. The policy
        // is told the start is external, so a controller named "brr..." is still subject to the
        // integration and sync switches.
        LootValidationReport report = CyteTiaMod.PROFILES.reload();
        ExternalMatchStartPolicy.Refusal refusal = evaluatePolicy(safeController, true, report);
        if (refusal != ExternalMatchStartPolicy.Refusal.NONE) {
            return refused(refusal, report);
        }

        // Uses the queued-match path instead of startMatch, with no player.
        CrateManager.beginQueuedMatch(server, seed, null);
        // Recording the controller after the reset means a later startMatchFromExternalController
        // with the same controller and id is treated as already started.
        CrateManager.data(server).setExternalController(safeController, matchId, seed, server.m_129783_().m_46467_());
        CyteTiaNetwork.sendSnapshotToAll(server);

        CompoundTag tag = statusTag(server);
        tag.m_128379_("success", true);
        tag.m_128379_("already_started", false);
        tag.m_128379_("forced_reset", true);
        tag.m_128405_("errors", report.errors().size());
        tag.m_128405_("warnings", report.warnings().size());
        tag.m_128359_("message", "CyteTia crates force-reset from " + safeController + " match #" + matchId);
        return tag;
    }

    public static boolean resetCrates(MinecraftServer server) {
        // Returns true whatever the reset did.
        CrateManager.resetCurrentMatch(server, true);
        return true;
    }

    public static CompoundTag queueRefillCurrentMatch(MinecraftServer server) {
        // success mirrors whether the request was accepted, and scheduled mirrors whether the
        // queue is running. The message reads accepted-but-not-running as having no enabled
        // crates, and not accepted as disabled in config.
        CrateRefillQueue.QueueStatus status = CrateRefillQueue.schedule(server);
        CompoundTag tag = statusTag(server);
        tag.m_128379_("success", status.accepted());
        tag.m_128379_("scheduled", status.running());
        tag.m_128359_("message", status.accepted()
            ? status.running() ? "CyteTia crate reset queued" : "CyteTia has no enabled crates to reset"
            : "CyteTia queued reset is disabled in config");
        return tag;
    }

    public static boolean validate(MinecraftServer server) {
        // Has the side effect of a full profile reload.
        return validateLoot(server).m_128471_("success");
    }

    public static CompoundTag validateLoot(MinecraftServer server) {
        // Only errors fail validation, so a report with warnings and no errors still counts as
        // success.
        LootValidationReport report = CyteTiaMod.PROFILES.reload();
        CompoundTag tag = resultTag(!report.hasErrors(), report.hasErrors() ? "Loot validation has errors" : "Loot validation passed");
        tag.m_128405_("errors", report.errors().size());
        tag.m_128405_("warnings", report.warnings().size());
        return tag;
    }

    public static CompoundTag getStatus(MinecraftServer server) {
        return statusTag(server);
    }

    public static CyteTiaStatus getStatusRecord(MinecraftServer server) {
        CrateSavedData data = CrateManager.data(server);
        // Reads the same three saved-data values as statusTag, without the refill or BRR fields.
        return new CyteTiaStatus(data.currentMatchId(), data.matchSeed(), data.crates().size());
    }

    public static Component getStatusText(MinecraftServer server) {
        CompoundTag tag = statusTag(server);
        // The controller suffix appears only when a controller is recorded, and the pending count
        // only while the refill queue runs. For example: "CyteTiaCore connected: match #3,
        // crates=12, refill pending=4, controlled by brr match #7".
        String controllerText = tag.m_128461_("external_controller").isBlank()
            ? ""
            : ", controlled by " + tag.m_128461_("external_controller") + " match #" + tag.m_128451_("external_match_id");
        return Component.m_237113_("CyteTiaCore connected: match #" + tag.m_128451_("current_match_id")
            + ", crates=" + tag.m_128451_("marked_crates")
            + (tag.m_128471_("refill_queue_running") ? ", refill pending=" + tag.m_128451_("refill_pending_crates") : "")
            + controllerText);
    }

    public static boolean hasSimpleModeSupport() {
        return true;
    }

    private static CompoundTag startMatchInternal(
        MinecraftServer server,
        long seed,
        net.minecraft.server.level.ServerPlayer player,
        boolean external,
        String controller,
        int matchId
    ) {
        // Reload comes first so the policy sees current validation errors, and a refusal returns
        // before any crate state changes.
        LootValidationReport report = CyteTiaMod.PROFILES.reload();
        ExternalMatchStartPolicy.Refusal refusal = evaluatePolicy(controller, external, report);
        if (refusal != ExternalMatchStartPolicy.Refusal.NONE) {
            return refused(refusal, report);
        }

        CrateManager.startMatch(server, seed, player, external);
        // Only external starts overwrite the controller fields and broadcast a snapshot; internal
        // starts leave previously recorded controller data as it was.
        if (external) {
            CrateManager.data(server).setExternalController(controller, matchId, seed, server.m_129783_().m_46467_());
            CyteTiaNetwork.sendSnapshotToAll(server);
        }
        CompoundTag tag = statusTag(server);
        tag.m_128379_("success", true);
        tag.m_128379_("already_started", false);
        tag.m_128359_("message", external ? "CyteTia match started from " + controller + " match #" + matchId : "CyteTia match started");
        return tag;
    }

    private static ExternalMatchStartPolicy.Refusal evaluatePolicy(String controller, boolean external, LootValidationReport report) {
        return ExternalMatchStartPolicy.evaluate(
            controller,
            external,
            CyteTiaConfig.BRR_INTEGRATION_ENABLED.get(),
            CyteTiaConfig.BRR_SYNC_MATCH_FROM_BRR.get(),
            CyteTiaConfig.STRICT_WHITELIST.get(),
            report.hasErrors()
        );
    }

    /**
     * The refusal tag has success false, refused true, the refusal id and the error and warning
     * counts, and the refusal is logged as a warning.
     */
    private static CompoundTag refused(ExternalMatchStartPolicy.Refusal refusal, LootValidationReport report) {
        String message = ExternalMatchStartPolicy.message(refusal);
        CyteTiaMod.LOGGER.warn("CyteTia API: match start refused: {}", message);
        CompoundTag tag = resultTag(false, message);
        tag.m_128379_("refused", true);
        tag.m_128359_("refusal_reason", refusal.id());
        tag.m_128405_("errors", report.errors().size());
        tag.m_128405_("warnings", report.warnings().size());
        return tag;
    }

    /**
     * Always sets success true; callers that add a result override it or set extra flags after
     * building the tag.
     */
    private static CompoundTag statusTag(MinecraftServer server) {
        CrateSavedData data = CrateManager.data(server);
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("available", true);
        tag.m_128379_("api_available", true);
        tag.m_128379_("success", true);
        tag.m_128405_("current_match_id", data.currentMatchId());
        tag.m_128356_("match_seed", data.matchSeed());
        tag.m_128405_("marked_crates", data.crates().size());
        tag.m_128379_("simple_mode_supported", hasSimpleModeSupport());
        tag.m_128359_("external_controller", data.externalController());
        tag.m_128405_("external_match_id", data.externalMatchId());
        tag.m_128356_("external_seed", data.externalSeed());
        tag.m_128356_("last_external_start_game_time", data.lastExternalStartGameTime());

        CrateRefillQueue.QueueStatus refillStatus = CrateRefillQueue.status(server);
        tag.m_128379_("refill_queue_running", refillStatus.running());
        tag.m_128405_("refill_pending_crates", refillStatus.pendingCrates());
        tag.m_128405_("refill_pending_chunks", refillStatus.pendingChunks());
        tag.m_128405_("refill_cleared_crates", refillStatus.clearedCrates());
        tag.m_128405_("refill_filled_crates", refillStatus.clearedCrates());
        tag.m_128405_("refill_skipped_crates", refillStatus.skippedCrates());
        tag.m_128405_("refill_failed_crates", refillStatus.failedCrates());
        tag.m_128359_("brr_status", BRRCompat.statusLine(server));
        tag.m_128359_("message", "CyteTiaCore connected");
        return tag;
    }

    private static CompoundTag resultTag(boolean success, String message) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("available", true);
        tag.m_128379_("api_available", true);
        tag.m_128379_("success", success);
        tag.m_128359_("message", message == null ? "" : message);
        return tag;
    }
}
