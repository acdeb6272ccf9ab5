/*
 * Builds a command tree that only sources passing CyteTiaConfig.canEdit can reach. The bare root
 * and the gui and menu branches send the executing player two packets that open an admin screen
 * and fill it with data. Every other branch exists only when the debug config flag is on, and
 * those branches manage loot profiles, crate marks and matches. Handlers check profile and tier
 * names against the shared CyteTiaMod.PROFILES registry and hand world changes to CrateManager.
 * After a command that adds or removes marks, they push a fresh snapshot to every client with
 * CyteTiaNetwork.sendSnapshotToAll.
 */
package cytetia.command;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateInfo;
import cytetia.crate.CrateManager;
import cytetia.crate.CrateSavedData;
import cytetia.gui_data.GuiSnapshot;
import cytetia.loot.LootGenerator;
import cytetia.loot.LootPreviewResult;
import cytetia.loot.LootProfile;
import cytetia.loot.LootValidationReport;
import cytetia.network.CyteTiaNetwork;
import cytetia.network.packet.GuiSnapshotPacket;
import cytetia.network.packet.OpenAdminGuiPacket;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Builds the /cytetia command tree and runs each subcommand. Handlers return 0 on refusal or
 * failure and otherwise 1 or a count, which becomes the Brigadier result for command blocks and
 * execute store.
 */
public final class CyteTiaCommand {
    /**
     * One generator instance serves every preview call; preview receives the current match seed as
     * an argument each time, so the generator itself is given no match state here.
     */
    private static final LootGenerator GENERATOR = new LootGenerator();
    private CyteTiaCommand() {}

    /**
     * The debug flag is read once per call, so turning it on or off changes which branches exist
     * only the next time commands are registered.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The requirement sits on the root node, so Brigadier hides every branch below it from
        // sources that fail canEdit. The bare root opens the "Crates" page, while gui and menu
        // open "Dashboard".
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("cytetia")
                .requires(CyteTiaConfig::canEdit)
                .executes(ctx -> openAdminGui(ctx.getSource(), "Crates"))
                .then(Commands.m_82127_("gui").executes(ctx -> openAdminGui(ctx.getSource(), "Dashboard")))
                .then(Commands.m_82127_("menu").executes(ctx -> openAdminGui(ctx.getSource(), "Dashboard")));

        // Admin and debug subcommands are only registered when enabled in the config
        if (CyteTiaConfig.ENABLE_DEBUG_COMMANDS.get()) {
            // Brigadier enforces the argument bounds before any handler runs: preview amount must
            // be 1 to 10000, radius 1 to 256, and weight at least 1. Argument order differs
            // between branches: preview takes profile then tier, but mark and scan take tier then
            // profile. "match start" without a seed passes null to startMatch.
            root.then(Commands.m_82127_("admin").executes(ctx -> openAdminGui(ctx.getSource(), "Dashboard")))
                    .then(Commands.m_82127_("reload").executes(ctx -> reload(ctx.getSource())))
                    .then(Commands.m_82127_("validate").executes(ctx -> validate(ctx.getSource())))
                    .then(Commands.m_82127_("preview")
                            .then(Commands.m_82129_("profile", StringArgumentType.word())
                                    .then(Commands.m_82129_("tier", StringArgumentType.word())
                                            .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 10_000))
                                                    .executes(ctx -> preview(ctx.getSource(), StringArgumentType.getString(ctx, "profile"), StringArgumentType.getString(ctx, "tier"), IntegerArgumentType.getInteger(ctx, "amount")))))))
                    .then(Commands.m_82127_("mark")
                            .then(Commands.m_82129_("tier", StringArgumentType.word())
                                    .then(Commands.m_82129_("profile", StringArgumentType.word())
                                            .executes(ctx -> mark(ctx.getSource(), StringArgumentType.getString(ctx, "tier"), StringArgumentType.getString(ctx, "profile"))))))
                    .then(Commands.m_82127_("unmark").executes(ctx -> unmark(ctx.getSource())))
                    .then(Commands.m_82127_("info").executes(ctx -> info(ctx.getSource())))
                    .then(Commands.m_82127_("reroll").executes(ctx -> reroll(ctx.getSource())))
                    .then(Commands.m_82127_("list")
                            .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 256))
                                    .executes(ctx -> list(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))))
                    .then(Commands.m_82127_("clear")
                            .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 256))
                                    .executes(ctx -> clear(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))))
                    .then(Commands.m_82127_("scan")
                            .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 256))
                                    .then(Commands.m_82129_("tier", StringArgumentType.word())
                                            .then(Commands.m_82129_("profile", StringArgumentType.word())
                                                    .executes(ctx -> scan(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius"), StringArgumentType.getString(ctx, "tier"), StringArgumentType.getString(ctx, "profile")))))))
                    .then(Commands.m_82127_("addhand")
                            .then(Commands.m_82129_("profile", StringArgumentType.word())
                                    .then(Commands.m_82129_("rarity", StringArgumentType.word())
                                            .then(Commands.m_82129_("group", StringArgumentType.word())
                                                    .then(Commands.m_82129_("weight", IntegerArgumentType.integer(1))
                                                            .executes(ctx -> addHandItem(ctx.getSource(), StringArgumentType.getString(ctx, "profile"), StringArgumentType.getString(ctx, "rarity"), StringArgumentType.getString(ctx, "group"), IntegerArgumentType.getInteger(ctx, "weight"))))))))
                    .then(Commands.m_82127_("match")
                            .then(Commands.m_82127_("start")
                                    .executes(ctx -> startMatch(ctx.getSource(), null))
                                    .then(Commands.m_82129_("seed", LongArgumentType.longArg())
                                            .executes(ctx -> startMatch(ctx.getSource(), LongArgumentType.getLong(ctx, "seed")))))
                            .then(Commands.m_82127_("reset").executes(ctx -> resetMatch(ctx.getSource())))
                            .then(Commands.m_82127_("refill").executes(ctx -> refillMatch(ctx.getSource()))));
        }
        // Registration happens after the optional branches are attached, so the tree that is
        // registered already contains them.
        dispatcher.register(root);
    }

    /**
     * The profile count is read after reload returns, so it reflects the new data. The result is 0
     * whenever the report has errors, even though profiles were loaded. For example, 4 profiles
     * with 1 error prints both counts, adds the hint line and returns 0.
     */
    private static int reload(CommandSourceStack src) {
        LootValidationReport report = CyteTiaMod.PROFILES.reload();
        src.m_288197_(() -> Component.m_237113_("CyteTia: reloaded profiles: " + CyteTiaMod.PROFILES.profiles().size() + " profile(s), " + report.errors().size() + " error(s), " + report.warnings().size() + " warning(s)"), false);
        if (report.hasErrors()) src.m_81352_(Component.m_237113_("CyteTia: profiles loaded with errors; run /cytetia validate for details"));
        return report.hasErrors() ? 0 : 1;
    }

    /**
     * Validation calls the same reload as /cytetia reload, so it also replaces the loaded
     * profiles. It then prints at most 12 errors and 12 warnings. With 15 errors and 3 warnings,
     * it shows 12 error lines and 3 warning lines, and because 15 > 12 it also adds the closing
     * line.
     */
    private static int validate(CommandSourceStack src) {
        LootValidationReport report = CyteTiaMod.PROFILES.reload();
        src.m_288197_(() -> Component.m_237113_("CyteTia: validation: " + report.errors().size() + " error(s), " + report.warnings().size() + " warning(s)"), false);
        report.errors().stream().limit(12).forEach(e -> src.m_81352_(Component.m_237113_("CyteTia error: " + e)));
        report.warnings().stream().limit(12).forEach(w -> src.m_288197_(() -> Component.m_237113_("CyteTia warning: " + w).m_130940_(ChatFormatting.GOLD), false));
        if (report.errors().size() > 12 || report.warnings().size() > 12) src.m_288197_(() -> Component.m_237113_("CyteTia: more details are available in the server log"), false);
        return report.hasErrors() ? 0 : 1;
    }

    /**
     * Profile and tier are both checked before any simulation, so a bad name returns 0 without
     * running the generator. The simulation uses the match seed stored in the saved data. Output
     * ends with at most 10 top-drop entries, and the result is 1 whatever the statistics turn out
     * to be.
     */
    private static int preview(CommandSourceStack src, String profileId, String tier, int amount) {
        loadProfilesIfEmpty();
        Optional<LootProfile> maybe = CyteTiaMod.PROFILES.getProfile(profileId);
        if (maybe.isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: unknown profile " + profileId)); return 0; }
        LootProfile profile = maybe.get();
        if (profile.tier(tier).isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: unknown tier " + tier + " in profile " + profileId)); return 0; }
        CrateSavedData data = CrateManager.data(src.m_81377_());
        LootPreviewResult result = GENERATOR.preview(profile, tier, amount, data.matchSeed());
        src.m_288197_(() -> Component.m_237113_("CyteTia preview: profile=" + profileId + ", tier=" + tier), false);
        src.m_288197_(() -> Component.m_237113_("Simulated crates: " + result.simulatedCrates()), false);
        src.m_288197_(() -> Component.m_237113_(String.format("Average item stacks: %.2f", result.averageStacks())), false);
        src.m_288197_(() -> Component.m_237113_(String.format("Crates with primary_weapon: %.2f%%", result.primaryWeaponPercent())), false);
        src.m_288197_(() -> Component.m_237113_(String.format("Crates with healing: %.2f%%", result.healingPercent())), false);
        src.m_288197_(() -> Component.m_237113_(String.format("Crates with legendary: %.2f%%", result.legendaryPercent())), false);
        src.m_288197_(() -> Component.m_237113_(String.format("Crates with mythic: %.2f%%", result.mythicPercent())), false);
        src.m_288197_(() -> Component.m_237113_("Top drops:"), false);
        result.topDrops(10).forEach(e -> src.m_288197_(() -> Component.m_237113_(e.getKey() + " - " + e.getValue()), false));
        return 1;
    }

    /**
     * Profile and tier are checked before the world is touched, so an unknown name leaves every
     * container unchanged. The target block is whatever CrateManager.targetContainer finds for the
     * executing player. After marking, the message uses the returned CrateInfo, so it shows the
     * stored dimension, position, profile and tier rather than the typed arguments.
     */
    private static int mark(CommandSourceStack src, String tier, String profile) throws CommandSyntaxException {
        loadProfilesIfEmpty();
        Optional<LootProfile> maybe = CyteTiaMod.PROFILES.getProfile(profile);
        if (maybe.isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: unknown profile " + profile)); return 0; }
        if (maybe.get().tier(tier).isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: unknown tier " + tier + " in profile " + profile)); return 0; }
        ServerPlayer player = src.m_81375_();
        Optional<BlockPos> targetOpt = CrateManager.targetContainer(player);
        if (targetOpt.isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: look at a chest, trapped chest, barrel, or container")); return 0; }
        CrateInfo info = CrateManager.mark(player.m_284548_(), targetOpt.get(), tier, profile, player, "MARK_CRATE");
        src.m_288197_(() -> Component.m_237113_("CyteTia: marked " + info.dimension().m_135782_() + " " + info.pos().m_123341_() + " " + info.pos().m_123342_() + " " + info.pos().m_123343_() + " as profile=" + info.profile() + " tier=" + info.tier()), true);
        CyteTiaNetwork.sendSnapshotToAll(src.m_81377_());
        return 1;
    }

    /**
     * No profile lookup is needed here, so profiles are not loaded. The snapshot goes out only
     * when CrateManager.unmark reports true. If nothing is targeted, or the target is not marked,
     * the command returns 0 and clients keep their current data.
     */
    private static int unmark(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.m_81375_();
        Optional<BlockPos> targetOpt = CrateManager.targetContainer(player);
        if (targetOpt.isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: look at a marked container")); return 0; }
        if (CrateManager.unmark(player.m_284548_(), targetOpt.get(), player)) { src.m_288197_(() -> Component.m_237113_("CyteTia: unmarked crate"), true); CyteTiaNetwork.sendSnapshotToAll(src.m_81377_()); return 1; }
        src.m_81352_(Component.m_237113_("CyteTia: this container is not a BR crate")); return 0;
    }

    /**
     * This command only reads data: it prints the stored fields of the targeted crate and changes
     * nothing, so no snapshot is sent.
     */
    private static int info(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.m_81375_();
        Optional<BlockPos> targetOpt = CrateManager.targetContainer(player);
        if (targetOpt.isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: look at a container")); return 0; }
        Optional<CrateInfo> infoOpt = CrateManager.info(player.m_284548_(), targetOpt.get());
        if (infoOpt.isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: this container is not a BR crate")); return 0; }
        CrateInfo info = infoOpt.get();
        src.m_288197_(() -> Component.m_237113_("CyteTia: crateId=" + info.crateId()), false);
        src.m_288197_(() -> Component.m_237113_("profile=" + info.profile() + ", tier=" + info.tier()), false);
        src.m_288197_(() -> Component.m_237113_("generatedForMatch=" + info.generatedForMatch() + ", opened=" + info.opened() + ", enabled=" + info.enabled()), false);
        return 1;
    }

    /**
     * The marked check runs before reroll, so both a missing target and an unmarked container give
     * the same message. When reroll returns false, the command reports it and returns 0. No
     * snapshot is sent in either case.
     */
    private static int reroll(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.m_81375_();
        Optional<BlockPos> targetOpt = CrateManager.targetContainer(player);
        if (targetOpt.isEmpty() || CrateManager.info(player.m_284548_(), targetOpt.get()).isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: look at a marked container")); return 0; }
        boolean ok = CrateManager.reroll(player.m_284548_(), targetOpt.get(), player);
        src.m_288197_(() -> Component.m_237113_(ok ? "CyteTia: crate rerolled" : "CyteTia: crate could not be rerolled"), true);
        return ok ? 1 : 0;
    }

    /**
     * The requested radius is capped by the config limit before scanning; for example, a request
     * of 200 with a limit of 64 scans 64. The result is the sum of all counts, so {a=3, b=2}
     * returns 5, and an empty map returns 0.
     */
    private static int list(CommandSourceStack src, int radius) throws CommandSyntaxException {
        int maxRadius = Math.min(radius, CyteTiaConfig.MAX_SCAN_RADIUS.get());
        Map<String, Integer> counts = CrateManager.listNearby(src.m_81375_(), maxRadius);
        src.m_288197_(() -> Component.m_237113_("CyteTia: marked crates in radius " + radius), false);
        counts.forEach((k, v) -> src.m_288197_(() -> Component.m_237113_(k + ": " + v), false));
        return counts.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * The radius is capped as in list. The returned count is also the command result, and a
     * snapshot is sent only when at least one crate was unmarked.
     */
    private static int clear(CommandSourceStack src, int radius) throws CommandSyntaxException {
        int maxRadius = Math.min(radius, CyteTiaConfig.MAX_SCAN_RADIUS.get());
        int count = CrateManager.clearMarksNearby(src.m_81375_(), maxRadius);
        src.m_288197_(() -> Component.m_237113_("CyteTia: unmarked " + count + " crate(s)"), true);
        if (count > 0) CyteTiaNetwork.sendSnapshotToAll(src.m_81377_());
        return count;
    }

    /**
     * One combined message covers an unknown profile and an unknown tier. The radius goes to
     * scanAndMark as typed, within the argument range of 1 to 256. Clients get a snapshot only
     * when count is above 0.
     */
    private static int scan(CommandSourceStack src, int radius, String tier, String profile) throws CommandSyntaxException {
        loadProfilesIfEmpty();
        Optional<LootProfile> maybe = CyteTiaMod.PROFILES.getProfile(profile);
        if (maybe.isEmpty() || maybe.get().tier(tier).isEmpty()) { src.m_81352_(Component.m_237113_("CyteTia: unknown profile/tier " + profile + "/" + tier)); return 0; }
        int count = CrateManager.scanAndMark(src.m_81375_(), radius, tier, profile);
        src.m_288197_(() -> Component.m_237113_("CyteTia: scan marked " + count + " container(s)"), true);
        if (count > 0) CyteTiaNetwork.sendSnapshotToAll(src.m_81377_());
        return count;
    }

    /**
     * An empty main hand is refused before the profile is touched. The profile name is not checked
     * here, so an unknown profile can only show up as a false result from appendHandEntry. A
     * successful append is followed by a reload so later lookups see the new entry. The report
     * from that reload is not checked.
     */
    private static int addHandItem(CommandSourceStack src, String profile, String rarity, String group, int weight) throws CommandSyntaxException {
        ServerPlayer player = src.m_81375_();
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("CyteTia: hold an item in your main hand")); return 0; }
        boolean ok = CyteTiaMod.PROFILES.appendHandEntry(profile, stack, rarity, group, weight, player);
        if (!ok) { src.m_81352_(Component.m_237113_("CyteTia: failed to add hand item to profile " + profile)); return 0; }
        CyteTiaMod.PROFILES.reload();
        src.m_288197_(() -> Component.m_237113_("CyteTia: added held item to whitelist profile=" + profile + " rarity=" + rarity + " group=" + group + " weight=" + weight), true);
        return 1;
    }

    /**
     * Profiles are always reloaded first. With strict_whitelist on, any validation error stops the
     * start and returns 0. With it off, the match starts despite errors. A player source is passed
     * along; any other source passes null. The match id and seed are read back after startMatch,
     * so the message and the result show the values it stored, including a seed it chose when none
     * was given.
     */
    private static int startMatch(CommandSourceStack src, Long seed) {
        LootValidationReport report = CyteTiaMod.PROFILES.reload();
        if (CyteTiaConfig.STRICT_WHITELIST.get() && report.hasErrors()) { src.m_81352_(Component.m_237113_("CyteTia: match start refused because strict_whitelist=true and validation has errors")); return 0; }
        MinecraftServer server = src.m_81377_();
        CrateManager.startMatch(server, seed, src.m_81373_() instanceof ServerPlayer player ? player : null);
        CrateSavedData data = CrateManager.data(server);
        src.m_288197_(() -> Component.m_237113_("CyteTia: match #" + data.currentMatchId() + " started with seed " + data.matchSeed()), true);
        return data.currentMatchId();
    }

    /**
     * This always returns 1 and sends no snapshot; the reset itself is left entirely to
     * CrateManager.
     */
    private static int resetMatch(CommandSourceStack src) {
        CrateManager.resetCurrentMatch(src.m_81377_());
        src.m_288197_(() -> Component.m_237113_("CyteTia: current match crate state reset"), true);
        return 1;
    }

    /**
     * The result is the number of refilled crates, so a run that refills nothing returns 0 to
     * command blocks and execute store.
     */
    private static int refillMatch(CommandSourceStack src) {
        int count = CrateManager.refillLoadedCurrentMatch(src.m_81377_());
        src.m_288197_(() -> Component.m_237113_("CyteTia: refilled " + count + " loaded crate(s)"), true);
        return count;
    }

    /**
     * Profiles are loaded only when the registry is empty. Once any profile is loaded, preview,
     * mark and scan use the data as it is until reload, validate, addhand or match start reloads
     * it.
     */
    private static void loadProfilesIfEmpty() {
        if (CyteTiaMod.PROFILES.profiles().isEmpty()) CyteTiaMod.PROFILES.reload();
    }


    /**
     * The open-page packet is sent before the snapshot packet, on the same per-player channel. The
     * snapshot is collected for this player from its f_8924_ at the moment the command runs.
     */
    private static int openAdminGui(CommandSourceStack src, String page) throws CommandSyntaxException {
        ServerPlayer player = src.m_81375_();
        CyteTiaNetwork.sendToPlayer(player, new OpenAdminGuiPacket(page));
        CyteTiaNetwork.sendToPlayer(player, new GuiSnapshotPacket(GuiSnapshot.collect(player.f_8924_, player)));
        return 1;
    }
}
