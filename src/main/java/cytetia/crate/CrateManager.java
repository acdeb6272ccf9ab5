/*
 * Keeps the server's registry of marked loot crates and fills their containers with loot derived
 * from the current match seed. Records live in CrateSavedData, keyed by dimension and canonical
 * position, and each one is tied to its block entity by a crate id written into that entity's
 * persistent data. mark and applyPreset create or update records, and the match methods advance or
 * reset the match and then clear or refill containers. fillCrate resolves the profile, builds a
 * LootPlan from a seeded RandomSource through buildPlan and inserts it into empty slots. Encrypted
 * crates draw their status, slot target and challenge seed from the same per-crate seed mixed with
 * different salts, so each result can be recomputed for a given match.
 */
package cytetia.crate;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.history.ChangeAuthor;
import cytetia.history.ChangeLogManager;
import cytetia.loot.GeneratedLoot;
import cytetia.loot.LootGenerator;
import cytetia.loot.LootPlan;
import cytetia.loot.LootProfile;
import cytetia.loot.SimpleLootSettings;
import cytetia.network.CyteTiaNetwork;
import cytetia.opening.CrateOpeningManager;
import cytetia.preset.CratePreset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.ForgeRegistries;

public final class CrateManager {
    /**
     * Order used by cycleTier, which wraps from the last entry back to the first; the entry
     * "simple" also switches a crate into simple mode through isSimpleMode.
     */
    private static final List<String> TIER_ORDER = List.of("simple", "common", "uncommon", "rare", "epic", "legendary", "mythic");
    /**
     * Upper bound on bulk-scan radius that applies even when the configured MAX_SCAN_RADIUS is
     * larger; clampScanRadius takes the smaller of the two.
     */
    private static final int HARD_MAX_BULK_SCAN_RADIUS = 5000;
    /**
     * Weights for pickBalancedTier, summing to 100, so each value reads as a percentage; "simple"
     * is absent, so balanced bulk marking never assigns it.
     */
    private static final List<Map.Entry<String, Integer>> BALANCED_TIER_WEIGHTS = List.of(
            Map.entry("common", 55),
            Map.entry("uncommon", 25),
            Map.entry("rare", 12),
            Map.entry("epic", 5),
            Map.entry("legendary", 2),
            Map.entry("mythic", 1)
    );
    /**
     * One generator instance is shared by standard, simple and encrypted generation.
     */
    private static final LootGenerator GENERATOR = new LootGenerator();
    /**
     * The block entity's persistent data holds a compound under this key, and inside it a string
     * under BLOCK_BINDING_CRATE_ID naming the crate record that owns the block.
     */
    private static final String BLOCK_BINDING_ROOT = "CyteTia";
    private static final String BLOCK_BINDING_CRATE_ID = "crateId";
    /**
     * Each salt is mixed into the per-crate seed to give a separate random stream for encryption
     * status, loot batches, slot selection and the challenge seed, so drawing from one stream does
     * not shift another.
     */
    private static final long ENCRYPTED_STATUS_SALT = 4994003057765274700L;
    private static final long ENCRYPTED_LOOT_SALT = 5498700893836693326L;
    private static final long ENCRYPTED_SLOT_SALT = 6002259627172774228L;
    private static final long ENCRYPTED_CHALLENGE_SALT = 4848196794817269319L;
    /**
     * Position in the crate list where the next pruneInvalidLoadedCrates call resumes; it is
     * static, so it is shared by every server in the process and resets to 0 whenever the list is
     * empty or the limit is not positive.
     */
    private static int staleValidationCursor;

    private CrateManager() {
    }

    /**
     * Fetches the saved data through m_129783_ and m_8895_, passing CrateSavedData::load and
     * CrateSavedData::new as factories under DATA_NAME; crates from every dimension share this one
     * object because their keys include the dimension.
     */
    public static CrateSavedData data(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(CrateSavedData::load, CrateSavedData::new, CrateSavedData.DATA_NAME);
    }

    /**
     * Returns the canonical position of a supported container that the player's hit result
     * (m_19907_ with 6.0) lands on as a block; a miss, an entity hit or a non-container block
     * yields empty.
     */
    public static Optional<BlockPos> targetContainer(ServerPlayer player) {
        HitResult hit = player.m_19907_(6.0D, 0.0F, false);
        if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos clicked = blockHit.m_82425_();
            return isSupportedContainer(player.m_284548_(), clicked) ? Optional.of(canonicalPos(player.m_284548_(), clicked)) : Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * Any block entity that implements Container qualifies, not only chests; the m_46805_ check
     * runs first and returns false before the block entity is read.
     */
    public static boolean isSupportedContainer(Level level, BlockPos pos) {
        if (!level.m_46805_(pos)) {
            return false;
        }
        return level.m_7702_(pos) instanceof Container;
    }

    /**
     * Double chests are stored under a single canonical position so both halves map to the same crate.
     */
    public static BlockPos canonicalPos(Level level, BlockPos pos) {
        if (!level.m_46805_(pos)) {
            return pos.m_7949_();
        }
        BlockState state = level.m_8055_(pos);
        // Non-chest blocks and chests without the type property keep their own position, copied
        // through m_7949_.
        if (!(state.m_60734_() instanceof ChestBlock) || !state.m_61138_(ChestBlock.f_51479_)) {
            return pos.m_7949_();
        }
        // ChestPairing.connection derives from facing and chest type which side the partner half
        // should be on; null means the chest stands alone.
        Direction connected = ChestPairing.connection(state.m_61143_(ChestBlock.f_51478_), state.m_61143_(ChestBlock.f_51479_));
        if (connected == null) {
            return pos.m_7949_();
        }
        BlockPos otherPos = pos.m_121945_(connected);
        if (!level.m_46805_(otherPos)) {
            return pos.m_7949_();
        }
        BlockState otherState = level.m_8055_(otherPos);
        // The neighbour counts as the partner only if it is the same block and its facing and type
        // pair with this half; otherwise a stray chest next door is not merged and this half keeps
        // its own position.
        boolean validPair = otherState.m_61138_(ChestBlock.f_51479_)
                && otherState.m_61138_(ChestBlock.f_51478_)
                && ChestPairing.isPair(
                state.m_61143_(ChestBlock.f_51478_),
                state.m_61143_(ChestBlock.f_51479_),
                otherState.m_61143_(ChestBlock.f_51478_),
                otherState.m_61143_(ChestBlock.f_51479_),
                otherState.m_60734_() == state.m_60734_()
        );
        // ChestPairing.canonical picks one of the two positions, so clicking either half yields
        // the same CrateKey.
        return validPair ? ChestPairing.canonical(pos, otherPos) : pos.m_7949_();
    }

    /**
     * Marks without an author under action "MARK_CRATE", so no change-log entry is written and the
     * preset id is cleared.
     */
    public static CrateInfo mark(ServerLevel level, BlockPos rawPos, String tier, String profile) {
        return mark(level, rawPos, tier, profile, null, "MARK_CRATE");
    }

    public static CrateInfo mark(ServerLevel level, BlockPos rawPos, String tier, String profile, ServerPlayer author, String action) {
        BlockPos pos = canonicalPos(level, rawPos);
        // Any opening in progress at the crate is cancelled first, so it cannot finish against the
        // old tier or profile.
        CrateOpeningManager.cancelAt(level, pos, "crate configuration changed");
        CrateSavedData saved = data(level.m_7654_());
        CrateKey key = CrateKey.of(level, pos);
        // Whether the record is new has to be read before orElseGet, because the createdBy rule
        // below depends on it; a new record built by orElseGet is stored only by the put below.
        boolean created = saved.get(key).isEmpty();
        CrateInfo info = saved.get(key).orElseGet(() -> newCrate(level, pos, profile, tier));
        info.setTier(tier);
        info.setProfile(profile);
        // Plain marking drops any preset link; applyPreset passes its action so the id survives,
        // and then writes its own id afterwards.
        if (!"APPLY_PRESET_TO_CRATE".equals(action)) {
            info.setPresetId("");
        }
        info.setEnabled(true);
        // Clearing the generated-match marker and the opened flag makes fillCrate treat the crate
        // as not yet filled, so the new tier or profile takes effect on the next fill.
        info.setGeneratedForMatch(-1);
        info.setOpened(false);
        if (author != null) {
            // Target ids take the form "dimension x y z", the same form used by unmark and reroll
            // entries.
            String targetId = String.valueOf(level.m_46472_().m_135782_()) + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            ChangeAuthor changeAuthor = ChangeAuthor.of(author, action, "crate", targetId, "Set crate profile=" + profile + " tier=" + tier);
            // createdBy is kept for existing records and set only for new ones or for records that
            // never got an author.
            if (created || info.createdBy() == null) {
                info.setCreatedBy(changeAuthor);
            }
            info.setLastModifiedBy(changeAuthor);
            if ("APPLY_PRESET_TO_CRATE".equals(action)) {
                info.setLastAppliedPresetBy(changeAuthor);
            }
            ChangeLogManager.record(changeAuthor);
        }
        // The record is stored before binding, and binding then writes the crate id into the block
        // entity and sets the record's bound flag.
        saved.put(info);
        bindBlockEntity(level, info);
        return info;
    }

    /**
     * Marks through mark with the preset action, which keeps the old preset id, then overwrites
     * it; because setPresetId runs after mark's put, the saved data is flagged with m_77762_
     * again. seedFor hashes the preset id, so applying a different preset also changes the crate's
     * loot seed.
     */
    public static CrateInfo applyPreset(ServerLevel level, BlockPos pos, CratePreset preset, ServerPlayer author) {
        CrateInfo info = mark(level, pos, preset.tier(), preset.profile(), author, "APPLY_PRESET_TO_CRATE");
        info.setPresetId(preset.id());
        data(level.m_7654_()).m_77762_();
        return info;
    }

    /**
     * Cancels openings, removes this crate's id from its block entity, then deletes the record;
     * returns whether a record was removed. No change-log entry is written.
     */
    public static boolean unmark(ServerLevel level, BlockPos rawPos) {
        BlockPos pos = canonicalPos(level, rawPos);
        CrateOpeningManager.cancelAt(level, pos, "crate was unmarked");
        CrateSavedData saved = data(level.m_7654_());
        saved.get(CrateKey.of(level, pos)).ifPresent(info -> releaseCrate(level, info));
        return saved.remove(CrateKey.of(level, pos));
    }

    /**
     * Same steps as the other unmark, and a change-log entry is recorded only when a record was
     * actually removed and an author is given.
     */
    public static boolean unmark(ServerLevel level, BlockPos rawPos, ServerPlayer author) {
        BlockPos pos = canonicalPos(level, rawPos);
        CrateOpeningManager.cancelAt(level, pos, "crate was unmarked");
        CrateSavedData saved = data(level.m_7654_());
        saved.get(CrateKey.of(level, pos)).ifPresent(info -> releaseCrateBinding(level, info));
        boolean changed = saved.remove(CrateKey.of(level, pos));
        if (changed && author != null) {
            String targetId = String.valueOf(level.m_46472_().m_135782_()) + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            ChangeLogManager.record(ChangeAuthor.of(author, "UNMARK_CRATE", "crate", targetId, "Unmarked crate"));
        }
        return changed;
    }

    /**
     * Reading has a side effect: a record whose container no longer passes isValidBoundContainer
     * is deleted and reported as absent, and an unbound legacy record may get bound during the
     * check.
     */
    public static Optional<CrateInfo> info(ServerLevel level, BlockPos rawPos) {
        BlockPos pos = canonicalPos(level, rawPos);
        CrateSavedData saved = data(level.m_7654_());
        Optional<CrateInfo> marked = saved.get(CrateKey.of(level, pos));
        if (marked.isPresent() && !isValidBoundContainer(level, marked.get())) {
            saved.remove(new CrateKey(level.m_46472_(), pos));
            return Optional.empty();
        }
        return marked;
    }

    /**
     * Advances the tier one step along TIER_ORDER and clears the generated and opened markers; for
     * example "rare" (index 3) becomes "epic" and "mythic" wraps to "simple". An unknown tier has
     * index -1, so (−1 + 1) % 7 = 0 turns it into "simple".
     */
    public static Optional<CrateInfo> cycleTier(ServerLevel level, BlockPos pos) {
        CrateOpeningManager.cancelAt(level, pos, "crate class changed");
        Optional<CrateInfo> info = info(level, pos);
        if (info.isEmpty()) {
            return Optional.empty();
        }
        CrateInfo crate = info.get();
        int index = TIER_ORDER.indexOf(crate.tier());
        crate.setTier(TIER_ORDER.get((index + 1) % TIER_ORDER.size()));
        crate.setGeneratedForMatch(-1);
        crate.setOpened(false);
        data(level.m_7654_()).m_77762_();
        return Optional.of(crate);
    }

    /**
     * Nonce 0 means no reroll, so the loot depends only on the match seed and the crate's fields.
     */
    public static boolean fillMarkedCrate(ServerLevel level, BlockPos rawPos, boolean force, boolean opened) {
        return fillCrate(level, rawPos, force, opened, 0L);
    }

    /**
     * Returns true once a plan has been applied and the crate marked generated, even when
     * insertPlan placed nothing because every planned slot was occupied.
     */
    private static boolean fillCrate(ServerLevel level, BlockPos rawPos, boolean force, boolean opened, long rerollNonce) {
        if (!level.m_46805_(rawPos)) {
            return false;
        }
        BlockPos pos = canonicalPos(level, rawPos);
        CrateSavedData saved = data(level.m_7654_());
        Optional<CrateInfo> infoOptional = saved.get(CrateKey.of(level, pos));
        if (infoOptional.isEmpty() || !infoOptional.get().enabled()) {
            return false;
        }

        CrateInfo info = infoOptional.get();
        // A crate whose block no longer carries its id loses its record here, so later calls skip
        // it.
        if (!isValidBoundContainer(level, info)) {
            saved.remove(new CrateKey(level.m_46472_(), pos));
            return false;
        }
        // A crate already generated for this match is left alone unless forced; the only change is
        // recording that it has now been opened.
        if (!force && info.generatedForMatch() == saved.currentMatchId()) {
            if (opened && !info.opened()) {
                info.setOpened(true);
                saved.m_77762_();
            }
            return false;
        }
        // CrateSecurityPolicy decides from the opened flag and the DISABLE_HOPPER_EXTRACT_UNOPENED
        // setting whether loot is placed now; when it declines, the crate stays ungenerated for
        // this match.
        if (!CrateSecurityPolicy.shouldMaterializeLoot(opened, CyteTiaConfig.DISABLE_HOPPER_EXTRACT_UNOPENED.get())) {
            return false;
        }

        Optional<LootProfile> profileOptional = CyteTiaMod.PROFILES.getProfile(info.profile());
        if (profileOptional.isEmpty()) {
            CyteTiaMod.LOGGER.warn("CyteTia: crate {} references missing profile {}", info.crateId(), info.profile());
            return false;
        }
        LootProfile profile = profileOptional.get();
        // Simple-mode crates do not need their tier to exist in the profile; tiered crates do.
        if (!isSimpleMode(info) && profile.tier(info.tier()).isEmpty()) {
            CyteTiaMod.LOGGER.warn("CyteTia: crate {} references missing tier {} in profile {}", info.crateId(), info.tier(), info.profile());
            return false;
        }

        Optional<Container> containerOptional = containerAt(level, pos);
        if (containerOptional.isEmpty()) {
            return false;
        }
        Container container = containerOptional.get();
        // The plan is sized to the Container returned by containerAt, whose m_6643_ sets how many
        // slot indices buildPlan can use.
        Optional<LootPlan> plan = lootPlanFor(level, info, container.m_6643_(), rerollNonce);
        if (plan.isEmpty()) {
            return false;
        }

        int inserted = applyLootPlan(container, plan.get());
        // The crate is marked generated even if fewer entries were inserted than planned, so a
        // later unforced call does not fill it again this match.
        markGenerated(level, info, opened);
        if (CyteTiaConfig.LOG_ROLLS.get()) {
            CyteTiaMod.LOGGER.info("CyteTia: crate {} generated {} planned stack(s), inserted {} for match #{}",
                    info.crateId(),
                    plan.get().entries().size(),
                    inserted,
                    saved.currentMatchId());
        }
        return true;
    }

    /**
     * Uses nonce 0, so for the same match seed and crate fields it builds the same plan that an
     * unforced fillCrate would.
     */
    public static Optional<LootPlan> createLootPlan(ServerLevel level, CrateInfo info, int inventorySize) {
        return lootPlanFor(level, info, inventorySize, 0L);
    }

    private static Optional<LootPlan> lootPlanFor(ServerLevel level, CrateInfo info, int inventorySize, long rerollNonce) {
        Optional<LootProfile> profileOptional = resolveProfile(info);
        if (profileOptional.isEmpty()) {
            return Optional.empty();
        }
        LootProfile profile = profileOptional.get();
        long matchSeed = data(level.m_7654_()).matchSeed();
        // The seed depends on the match seed plus dimension, position, profile, tier and preset
        // id; a reroll nonce adds one more mix so rerolls differ while each nonce stays
        // repeatable.
        long crateSeed = seedFor(matchSeed, info);
        if (rerollNonce != 0L) {
            crateSeed = mix(crateSeed, rerollNonce);
        }
        // One RandomSource feeds both loot generation and slot shuffling, so generation consumes
        // its values first and any change in how many values it draws also moves the slot layout.
        RandomSource random = RandomSource.m_216335_(crateSeed);
        List<GeneratedLoot> loot = generateLoot(profile, info, random);
        return Optional.of(planLoot(loot, inventorySize, random, shouldShuffle(info)));
    }

    /**
     * Returns false when the feature is off or info is null. Otherwise the result is cached on the
     * record per match id, and on the first call it is rolled from the crate seed mixed with
     * ENCRYPTED_STATUS_SALT and saved; the same match seed and crate fields always give the same
     * answer.
     */
    public static boolean isEncryptedForCurrentMatch(ServerLevel level, CrateInfo info) {
        if (info == null || !CyteTiaConfig.ENCRYPTED_CRATES_ENABLED.get()) {
            return false;
        }
        CrateSavedData saved = data(level.m_7654_());
        int currentMatch = saved.currentMatchId();
        if (info.encryptionResolvedForMatch(currentMatch)) {
            return info.encryptedForMatch();
        }
        long seed = mix(seedFor(saved.matchSeed(), info), ENCRYPTED_STATUS_SALT);
        boolean encrypted = encryptedRoll(seed, CyteTiaConfig.ENCRYPTED_CRATES_CHANCE_PERCENT.get());
        info.resolveEncryptionForMatch(currentMatch, encrypted);
        saved.m_77762_();
        return encrypted;
    }

    /**
     * Builds the encrypted variant of a crate's loot, aiming to fill a rolled share of the slots.
     * An empty result means the target could not be met; a capacity of 0 returns an empty plan
     * instead.
     */
    public static Optional<LootPlan> createEncryptedLootPlan(ServerLevel level, CrateInfo info, int inventorySize) {
        Optional<LootProfile> profileOptional = resolveProfile(info);
        if (profileOptional.isEmpty()) {
            return Optional.empty();
        }
        LootProfile profile = profileOptional.get();
        int capacity = Math.max(0, inventorySize);
        if (capacity == 0) {
            return Optional.of(new LootPlan(List.of()));
        }
        long crateSeed = seedFor(data(level.m_7654_()).matchSeed(), info);
        RandomSource targetRandom = RandomSource.m_216335_(mix(crateSeed, ENCRYPTED_SLOT_SALT));
        // The target slot count comes from its own salted stream, so it does not depend on how
        // much randomness loot generation uses.
        int target = encryptedTargetSlots(
                capacity,
                CyteTiaConfig.ENCRYPTED_MIN_FILLED_SLOTS_PERCENT.get(),
                CyteTiaConfig.ENCRYPTED_MAX_FILLED_SLOTS_PERCENT.get(),
                targetRandom
        );
        List<GeneratedLoot> loot = new ArrayList<>();
        // At least one batch is generated even if the configured attempt count is 0 or negative.
        int attempts = Math.max(1, CyteTiaConfig.ENCRYPTED_BONUS_ROLL_ATTEMPTS.get());
        LootGenerator.GenerationContext context = new LootGenerator.GenerationContext();
        // Batches continue until the stacks generated so far would need at least target slots,
        // counted with slotsRequired, or the attempts run out. The shared context carries state
        // across batches, and target is passed to the generator as well.
        for (int attempt = 0; attempt < attempts && slotsRequired(loot) < target; attempt++) {
            // The first batch uses the plain crate seed and later batches mix in
            // ENCRYPTED_LOOT_SALT plus the attempt index, so every batch draws differently but
            // repeatably.
            long attemptSeed = attempt == 0 ? crateSeed : mix(crateSeed, ENCRYPTED_LOOT_SALT + attempt);
            if (isSimpleMode(info)) {
                loot.addAll(GENERATOR.generateSimple(profile, simpleSettings(info), RandomSource.m_216335_(attemptSeed), context, target));
            } else {
                loot.addAll(GENERATOR.generate(profile, info.tier(), RandomSource.m_216335_(attemptSeed), context, target));
            }
        }
        int slotLimit = EncryptedLootPolicy.slotLimit(capacity, target);
        // Slot shuffling uses yet another salted stream (ENCRYPTED_SLOT_SALT + 1), separate from
        // the one that picked the target.
        LootPlan plan = buildPlan(loot, capacity, slotLimit, RandomSource.m_216335_(mix(crateSeed, ENCRYPTED_SLOT_SALT + 1)), shouldShuffle(info));
        // EncryptedLootPolicy.meetsTarget compares the planned entry count with target; when it
        // fails, the warning is logged and empty tells the caller to use standard loot.
        if (!EncryptedLootPolicy.meetsTarget(plan.entries().size(), target)) {
            CyteTiaMod.LOGGER.warn(
                    "CyteTia: encrypted crate {} could fill only {}/{} target slots after {} batches; falling back to standard loot",
                    info.crateId(), plan.entries().size(), target, attempts
            );
            return Optional.empty();
        }
        return Optional.of(plan);
    }

    /**
     * Mixes the crate seed with its own salt so the challenge seed differs from the loot and
     * status streams but is fixed for a given match and crate.
     */
    public static long encryptedChallengeSeed(ServerLevel level, CrateInfo info) {
        return mix(seedFor(data(level.m_7654_()).matchSeed(), info), ENCRYPTED_CHALLENGE_SALT);
    }

    /**
     * Percent bounds are reordered if reversed and clamped to 1–100, a percent is drawn uniformly
     * between them inclusive, and the result is rounded up. Example: capacity 27 with bounds 40
     * and 60 drawing 50 gives ceil(13.5) = 14 slots. The result lies between 1 and capacity, or is
     * 0 for an empty inventory.
     */
    static int encryptedTargetSlots(int inventorySize, int minimumPercent, int maximumPercent, RandomSource random) {
        int capacity = Math.max(0, inventorySize);
        if (capacity == 0) {
            return 0;
        }
        int min = Math.max(1, Math.min(100, Math.min(minimumPercent, maximumPercent)));
        int max = Math.max(min, Math.min(100, Math.max(minimumPercent, maximumPercent)));
        int percent = min + random.m_188503_(max - min + 1);
        return Math.min(capacity, Math.max(1, (int) Math.ceil(capacity * (percent / 100.0D))));
    }

    /**
     * Percentages of 100 or more always succeed and 0 or less always fail without touching
     * randomness; in between, one value is drawn from a RandomSource seeded with seed, scaled by
     * 100 and compared, so 25.0 succeeds when the scaled draw is below 25.
     */
    static boolean encryptedRoll(long seed, double percent) {
        double clamped = Math.max(0.0D, Math.min(100.0D, percent));
        return clamped >= 100.0D || (clamped > 0.0D && RandomSource.m_216335_(seed).m_188500_() * 100.0D < clamped);
    }

    /**
     * Returns empty and logs a warning when the profile is missing, or when a non-simple crate's
     * tier is missing from it.
     */
    private static Optional<LootProfile> resolveProfile(CrateInfo info) {
        Optional<LootProfile> profileOptional = CyteTiaMod.PROFILES.getProfile(info.profile());
        if (profileOptional.isEmpty()) {
            CyteTiaMod.LOGGER.warn("CyteTia: crate {} references missing profile {}", info.crateId(), info.profile());
            return Optional.empty();
        }
        LootProfile profile = profileOptional.get();
        if (!isSimpleMode(info) && profile.tier(info.tier()).isEmpty()) {
            CyteTiaMod.LOGGER.warn("CyteTia: crate {} references missing tier {} in profile {}", info.crateId(), info.tier(), info.profile());
            return Optional.empty();
        }
        return Optional.of(profile);
    }

    /**
     * Simple-mode crates use the merged simple settings; all others roll from the named tier of
     * the profile.
     */
    private static List<GeneratedLoot> generateLoot(LootProfile profile, CrateInfo info, RandomSource random) {
        return isSimpleMode(info)
                ? GENERATOR.generateSimple(profile, simpleSettings(info), random)
                : GENERATOR.generate(profile, info.tier(), random);
    }

    /**
     * Simple and tiered crates read separate shuffle settings.
     */
    private static boolean shouldShuffle(CrateInfo info) {
        return isSimpleMode(info) ? CyteTiaConfig.SIMPLE_SHUFFLE_SLOTS.get() : CyteTiaConfig.SHUFFLE_SLOTS.get();
    }

    /**
     * Counts the slots a list of stacks would fill once split to stack size, rounding each stack
     * up. Example: 100 items with m_41741_ of 64 gives (100 + 63) / 64 = 2 slots. The sum is kept
     * in a long and capped at Integer.MAX_VALUE, and the divisor is at least 1.
     */
    private static int slotsRequired(List<GeneratedLoot> loot) {
        long slots = 0L;
        for (GeneratedLoot entry : loot) {
            ItemStack stack = entry.stack();
            if (stack.m_41619_()) {
                continue;
            }
            int maxStack = Math.max(1, stack.m_41741_());
            slots += ((long) stack.m_41613_() + maxStack - 1L) / maxStack;
        }
        return (int) Math.min(Integer.MAX_VALUE, slots);
    }

    /**
     * Without CLEAR_CONTAINER_BEFORE_FILL, existing items stay and the planned entries for
     * occupied slots are skipped by insertPlan.
     */
    public static int applyLootPlan(Container container, LootPlan plan) {
        if (CyteTiaConfig.CLEAR_CONTAINER_BEFORE_FILL.get()) {
            container.m_6211_();
        }
        int inserted = insertPlan(container, plan);
        container.m_6596_();
        return inserted;
    }

    /**
     * Stamps the current match id so unforced fills skip the crate, and sets opened only when
     * asked; it never clears opened.
     */
    public static void markGenerated(ServerLevel level, CrateInfo info, boolean opened) {
        CrateSavedData saved = data(level.m_7654_());
        info.setGeneratedForMatch(saved.currentMatchId());
        if (opened) {
            info.setOpened(true);
        }
        saved.m_77762_();
    }

    /**
     * Refuses while an opening is running at the position, telling the author if one is given.
     * Otherwise it fills with force and opened both true and a fresh nonce from the level's
     * f_46441_, so new loot replaces the current match's fill. The log entry uses the canonical
     * position so it matches other entries for the same crate.
     */
    public static boolean reroll(ServerLevel level, BlockPos pos, ServerPlayer author) {
        if (CrateOpeningManager.isOpening(level, pos)) {
            if (author != null) {
                send(author, "this BR crate is opening");
            }
            return false;
        }
        // A zero nonce means "no reroll", so it is replaced with a non-zero one.
        long nonce = level.f_46441_.m_188505_();
        if (nonce == 0L) {
            nonce = 1L;
        }
        boolean changed = fillCrate(level, pos, true, true, nonce);
        if (changed && author != null) {
            BlockPos canonical = canonicalPos(level, pos);
            String targetId = String.valueOf(level.m_46472_().m_135782_()) + " " + canonical.m_123341_() + " " + canonical.m_123342_() + " " + canonical.m_123343_();
            ChangeLogManager.record(ChangeAuthor.of(author, "REROLL_CRATE", "crate", targetId, "Rerolled crate"));
        }
        return changed;
    }

    public static void startMatch(MinecraftServer server, Long seed) {
        startMatch(server, seed, null);
    }

    public static void startMatch(MinecraftServer server, Long seed, ServerPlayer startedBy) {
        startMatch(server, seed, startedBy, false);
    }

    /**
     * beginQueuedMatch runs first, so the match id and seed are new before containers are cleared
     * or filled. Clearing happens when forced or when either reset setting is on. In
     * ON_MATCH_START mode every non-encrypted crate is filled with force and opened false; the
     * encryption check also rolls and caches each crate's status for the new match.
     */
    public static void startMatch(MinecraftServer server, Long seed, ServerPlayer startedBy, boolean force) {
        beginQueuedMatch(server, seed, startedBy);
        CrateSavedData saved = data(server);
        if (force || CyteTiaConfig.RESET_CRATES_ON_MATCH_START.get() || CyteTiaConfig.CLEAR_OLD_ITEMS_ON_RESET.get()) {
            clearContainers(server, saved);
        }
        if ("ON_MATCH_START".equalsIgnoreCase(CyteTiaConfig.GENERATE_MODE.get())) {
            for (CrateInfo info : saved.crates()) {
                ServerLevel level = server.m_129880_(info.dimension());
                if (level != null && !isEncryptedForCurrentMatch(level, info)) {
                    fillMarkedCrate(level, info.pos(), true, false);
                }
            }
        }
        announceLootReady(server, startedBy);
        CyteTiaNetwork.sendSnapshotToAll(server);
    }

    /**
     * Cancels queued refills and all openings before switching matches, so none of them continues
     * under the new seed. A null seed is replaced by a fresh value from RandomSource.m_216327_(),
     * and the seed actually used is recorded in the change log.
     */
    public static void beginQueuedMatch(MinecraftServer server, Long seed, ServerPlayer startedBy) {
        CrateRefillQueue.cancel(server);
        CrateOpeningManager.cancelAll(server);
        CrateSavedData saved = data(server);
        long actualSeed = seed == null ? RandomSource.m_216327_().m_188505_() : seed;
        saved.startMatch(actualSeed);
        if (startedBy != null) {
            ChangeLogManager.record(ChangeAuthor.of(startedBy, "START_MATCH", "match", String.valueOf(saved.currentMatchId()), "Started match with seed " + actualSeed));
        }
    }

    public static void resetCurrentMatch(MinecraftServer server) {
        resetCurrentMatch(server, false);
    }

    /**
     * Cancels pending work and resets the current match in the saved data; containers are emptied
     * only when forced or when CLEAR_OLD_ITEMS_ON_RESET is on, and nothing is refilled here.
     */
    public static void resetCurrentMatch(MinecraftServer server, boolean force) {
        CrateRefillQueue.cancel(server);
        CrateOpeningManager.cancelAll(server);
        CrateSavedData saved = data(server);
        saved.resetCurrentMatch();
        if (force || CyteTiaConfig.CLEAR_OLD_ITEMS_ON_RESET.get()) {
            clearContainers(server, saved);
        }
        CyteTiaNetwork.sendSnapshotToAll(server);
    }

    /**
     * Resets like resetCurrentMatch and then force-fills every non-encrypted crate. The return
     * value counts only crates whose fill returned true, so crates in missing dimensions or at
     * positions failing m_46805_ are not counted.
     */
    public static int refillLoadedCurrentMatch(MinecraftServer server) {
        CrateRefillQueue.cancel(server);
        CrateOpeningManager.cancelAll(server);
        CrateSavedData saved = data(server);
        saved.resetCurrentMatch();
        if (CyteTiaConfig.CLEAR_OLD_ITEMS_ON_RESET.get()) {
            clearContainers(server, saved);
        }
        int filled = 0;
        for (CrateInfo info : saved.crates()) {
            ServerLevel level = server.m_129880_(info.dimension());
            if (level != null && !isEncryptedForCurrentMatch(level, info) && fillMarkedCrate(level, info.pos(), true, false)) {
                filled++;
            }
        }
        CyteTiaNetwork.sendSnapshotToAll(server);
        return filled;
    }

    /**
     * Counts crates per tier within a sphere around the player in the player's dimension.
     * Distances are compared squared in long arithmetic, so radius 10 includes a crate 6 blocks
     * away on x and 8 on z (36 + 64 = 100).
     */
    public static Map<String, Integer> listNearby(ServerPlayer player, int radius) {
        long squaredRadius = (long) radius * radius;
        Map<String, Integer> counts = new HashMap<>();
        for (CrateInfo info : data(player.f_8924_).crates()) {
            if (!info.dimension().equals(player.m_9236_().m_46472_()) || distanceSquared(info.pos(), player.m_20183_()) > squaredRadius) {
                continue;
            }
            counts.merge(info.tier(), 1, Integer::sum);
        }
        return counts;
    }

    /**
     * Matches are collected first and removed in a second loop, so the record set is not changed
     * while saved.crates() is being iterated. Block tags are removed only at positions passing
     * m_46805_, but records are deleted either way. The count is the number collected.
     */
    public static int clearMarksNearby(ServerPlayer player, int radius) {
        long squaredRadius = (long) radius * radius;
        CrateSavedData saved = data(player.f_8924_);
        ServerLevel level = player.m_284548_();
        List<CrateInfo> toRemove = new ArrayList<>();
        for (CrateInfo info : saved.crates()) {
            if (!info.dimension().equals(level.m_46472_())) {
                continue;
            }
            if (distanceSquared(info.pos(), player.m_20183_()) <= squaredRadius) {
                toRemove.add(info);
            }
        }
        for (CrateInfo info : toRemove) {
            CrateOpeningManager.cancelAt(level, info.pos(), "crate was removed from bulk clear");
            if (level.m_46805_(info.pos())) {
                unbindBlockEntity(level, info);
            }
            saved.remove(new CrateKey(info.dimension(), info.pos()));
        }
        return toRemove.size();
    }

    /**
     * Checks a bounded slice of the marked crates per call, continuing where the previous call stopped.
     */
    public static int pruneInvalidLoadedCrates(MinecraftServer server, int checkLimit) {
        CrateSavedData saved = data(server);
        // Works on a copy, so records removed in this pass do not disturb the indexes used by the
        // loop.
        List<CrateInfo> crates = new ArrayList<>(saved.crates());
        if (crates.isEmpty() || checkLimit <= 0) {
            staleValidationCursor = 0;
            return 0;
        }

        int checks = Math.min(checkLimit, crates.size());
        // Example: 10 crates, a limit of 4 and cursor 8 check indexes 8, 9, 0 and 1, then leave
        // the cursor at 2. floorMod keeps a cursor that was set against a longer list inside the
        // current size.
        int start = Math.floorMod(staleValidationCursor, crates.size());
        int removed = 0;
        for (int offset = 0; offset < checks; offset++) {
            CrateInfo info = crates.get((start + offset) % crates.size());
            ServerLevel level = server.m_129880_(info.dimension());
            // Crates in missing dimensions or at positions failing m_46805_ are skipped, not
            // removed, so they keep their records until they can be checked.
            if (level == null || !level.m_46805_(info.pos()) || isValidBoundContainer(level, info)) {
                continue;
            }
            CrateOpeningManager.cancelAt(level, info.pos(), "crate binding became invalid");
            if (saved.remove(new CrateKey(info.dimension(), info.pos()))) {
                removed++;
                CyteTiaMod.LOGGER.debug("CyteTia: removed stale crate mark at {} {} {} {}", info.dimension().m_135782_(), info.pos().m_123341_(), info.pos().m_123342_(), info.pos().m_123343_());
            }
        }
        staleValidationCursor = (start + checks) % Math.max(1, crates.size());
        return removed;
    }

    /**
     * Marks every loaded container in range with one fixed tier and returns only the number
     * marked.
     */
    public static int scanAndMark(ServerPlayer player, int radius, String tier, String profile) {
        return scanLoadedAndMark(player, radius, tier, profile, false).marked();
    }

    /**
     * Marks each supported container in already-loaded chunks within the clamped radius, either
     * with the given tier or with a weighted random tier. A single change-log entry summarises the
     * run.
     */
    public static BulkMarkResult scanLoadedAndMark(ServerPlayer player, int radius, String tier, String profile, boolean balancedRandom) {
        int safeRadius = clampScanRadius(radius);
        long squaredRadius = (long) safeRadius * safeRadius;
        ServerLevel level = player.m_284548_();
        BlockPos center = player.m_20183_();
        // The balanced-tier random is seeded from m_46467_, the centre position and the player's
        // UUID bits, so runs are not repeatable across calls.
        RandomSource random = RandomSource.m_216335_(level.m_46467_() ^ center.m_121878_() ^ player.m_20148_().getLeastSignificantBits());
        ChangeAuthor author = ChangeAuthor.of(
                player,
                balancedRandom ? "BULK_MARK_BALANCED" : "BULK_MARK_CLASS",
                "crate_scan",
                level.m_46472_().m_135782_() + " radius " + safeRadius,
                balancedRandom ? "Bulk marked loaded containers with balanced classes" : "Bulk marked loaded containers as " + tier
        );

        Set<CrateKey> seen = new HashSet<>();
        Map<String, Integer> tierCounts = new HashMap<>();
        int chunksChecked = 0;
        int containersFound = 0;
        int overwritten = 0;
        int marked = 0;
        // Converts the block radius to a chunk radius rounded up; a radius of 20 gives (20 + 15)
        // >> 4 = 2, so a 5×5 square of chunks around the centre chunk is visited. The shift by 4
        // rounds negative coordinates down, which keeps the centre chunk correct west and north of
        // the origin.
        int chunkRadius = (safeRadius + 15) >> 4;
        int centerChunkX = center.m_123341_() >> 4;
        int centerChunkZ = center.m_123343_() >> 4;

        for (int chunkX = centerChunkX - chunkRadius; chunkX <= centerChunkX + chunkRadius; chunkX++) {
            for (int chunkZ = centerChunkZ - chunkRadius; chunkZ <= centerChunkZ + chunkRadius; chunkZ++) {
                // Only chunks that are already loaded are scanned; nothing is generated or loaded here.
                if (!(level.m_6522_(chunkX, chunkZ, ChunkStatus.f_62326_, false) instanceof LevelChunk chunk)) {
                    continue;
                }
                chunksChecked++;
                for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                    if (!(blockEntity instanceof Container)) {
                        continue;
                    }
                    BlockPos entityPos = blockEntity.m_58899_();
                    // The sphere test uses the block entity's own position, before
                    // canonicalisation, so a double chest is included when either half lies
                    // inside.
                    if (distanceSquared(entityPos, center) > squaredRadius) {
                        continue;
                    }
                    BlockPos markPos = canonicalPos(level, entityPos);
                    CrateKey key = CrateKey.of(level, markPos);
                    // Both halves of a double chest map to one key, so the seen set marks such a
                    // chest once.
                    if (!seen.add(key) || !isSupportedContainer(level, markPos)) {
                        continue;
                    }
                    containersFound++;
                    if (data(level.m_7654_()).get(key).isPresent()) {
                        overwritten++;
                    }
                    String selectedTier = balancedRandom ? pickBalancedTier(random) : tier;
                    // mark is called without an author so no per-crate change-log entries are
                    // written; like any plain mark it clears a preset link, resets the generated
                    // state and cancels openings.
                    CrateInfo info = mark(level, markPos, selectedTier, profile);
                    // Authorship is written straight onto the returned record, which is why the
                    // saved data is flagged with m_77762_ below once anything was marked.
                    if (info.createdBy() == null) {
                        info.setCreatedBy(author);
                    }
                    info.setLastModifiedBy(author);
                    tierCounts.merge(selectedTier, 1, Integer::sum);
                    marked++;
                }
            }
        }
        if (marked > 0) {
            data(level.m_7654_()).m_77762_();
            ChangeLogManager.record(ChangeAuthor.of(
                    player,
                    balancedRandom ? "BULK_MARK_BALANCED" : "BULK_MARK_CLASS",
                    "crate_scan",
                    level.m_46472_().m_135782_() + " radius " + safeRadius,
                    "Marked " + marked + " loaded container(s), overwritten " + overwritten
            ));
        }
        // radius reports the clamped value actually scanned, and the tier counts are copied into
        // an unmodifiable map.
        return new BulkMarkResult(safeRadius, chunksChecked, containersFound, marked, overwritten, Map.copyOf(tierCounts));
    }

    public static int clampScanRadius(int requested) {
        // ScanRadiusPolicy.clamp receives the smaller of the configured maximum and
        // HARD_MAX_BULK_SCAN_RADIUS.
        return ScanRadiusPolicy.clamp(requested, Math.min(CyteTiaConfig.MAX_SCAN_RADIUS.get(), HARD_MAX_BULK_SCAN_RADIUS));
    }

    public static void send(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_("CyteTia: " + message).m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Opens the normal menu of the block at the canonical position, using the block state's
     * provider first and the block entity's own MenuProvider second; returns false when neither
     * exists.
     */
    public static boolean openVanillaContainer(ServerPlayer player, ServerLevel level, BlockPos pos) {
        BlockPos canonical = canonicalPos(level, pos);
        MenuProvider provider = level.m_8055_(canonical).m_60750_(level, canonical);
        if (provider == null && level.m_7702_(canonical) instanceof MenuProvider blockEntityMenu) {
            provider = blockEntityMenu;
        }
        if (provider == null) {
            return false;
        }
        player.m_5893_(provider);
        return true;
    }

    /**
     * For chest blocks the container comes from ChestBlock.m_51511_ with its last argument true.
     * When that is null, or the block is not a chest, the block entity itself is used if it is a
     * Container.
     */
    public static Optional<Container> containerAt(ServerLevel level, BlockPos rawPos) {
        if (!level.m_46805_(rawPos)) {
            return Optional.empty();
        }
        BlockPos pos = canonicalPos(level, rawPos);
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof ChestBlock chestBlock) {
            Container chest = ChestBlock.m_51511_(chestBlock, state, level, pos, true);
            if (chest != null) {
                return Optional.of(chest);
            }
        }
        return level.m_7702_(pos) instanceof Container container ? Optional.of(container) : Optional.empty();
    }

    /**
     * Only enabled crates that still pass isValidBoundContainer are emptied; the generated and
     * opened markers stay as they are.
     */
    public static boolean clearMarkedCrateContents(ServerLevel level, BlockPos rawPos) {
        BlockPos pos = canonicalPos(level, rawPos);
        CrateInfo info = data(level.m_7654_()).get(CrateKey.of(level, pos)).orElse(null);
        if (info == null || !info.enabled() || !isValidBoundContainer(level, info)) {
            return false;
        }
        Optional<Container> containerOptional = containerAt(level, pos);
        if (containerOptional.isEmpty()) {
            return false;
        }
        containerOptional.get().m_6211_();
        containerOptional.get().m_6596_();
        return true;
    }

    /**
     * A crate stays valid only while its block entity carries the same crate id; unbound legacy crates get bound lazily.
     */
    public static boolean isValidBoundContainer(ServerLevel level, CrateInfo info) {
        if (info == null) {
            return false;
        }
        if (!isSupportedContainer(level, info.pos())) {
            return false;
        }
        BlockEntity blockEntity = level.m_7702_(info.pos());
        if (blockEntity == null) {
            return false;
        }
        // A missing compound or key is read through m_128469_ and m_128461_; the result is
        // compared to the record's id, and only a blank value can lead to a new binding.
        String bound = blockEntity.getPersistentData().m_128469_(BLOCK_BINDING_ROOT).m_128461_(BLOCK_BINDING_CRATE_ID);
        if (info.crateId().equals(bound)) {
            return true;
        }
        // A blank tag is adopted only by records that were never bound; a record already flagged
        // as bound fails when its tag is blank, as does any record whose id differs from the tag.
        if (bound.isBlank() && !info.blockEntityBound()) {
            bindBlockEntity(level, info);
            return true;
        }
        return false;
    }

    /**
     * Writes the crate id into the block entity, sets the record's bound flag and marks both the
     * block entity and the saved data changed. When there is no block entity nothing happens and
     * the flag stays unset.
     */
    private static void bindBlockEntity(ServerLevel level, CrateInfo info) {
        BlockEntity blockEntity = level.m_7702_(info.pos());
        if (blockEntity == null) {
            return;
        }
        CompoundTag binding = blockEntity.getPersistentData().m_128469_(BLOCK_BINDING_ROOT);
        binding.m_128359_(BLOCK_BINDING_CRATE_ID, info.crateId());
        blockEntity.getPersistentData().m_128365_(BLOCK_BINDING_ROOT, binding);
        info.setBlockEntityBound(true);
        blockEntity.m_6596_();
        data(level.m_7654_()).m_77762_();
    }

    private static void unbindBlockEntity(ServerLevel level, CrateInfo info) {
        BlockEntity blockEntity = level.m_7702_(info.pos());
        if (blockEntity == null) {
            return;
        }
        CompoundTag binding = blockEntity.getPersistentData().m_128469_(BLOCK_BINDING_ROOT);
        // The key is removed only when it holds this crate's id, so a block entity bound to
        // another record keeps its tag.
        if (info.crateId().equals(binding.m_128461_(BLOCK_BINDING_CRATE_ID))) {
            binding.m_128473_(BLOCK_BINDING_CRATE_ID);
            blockEntity.getPersistentData().m_128365_(BLOCK_BINDING_ROOT, binding);
            blockEntity.m_6596_();
        }
    }

    /**
     * Empties only crates at positions passing m_46805_ that still pass isValidBoundContainer; the
     * check may bind unbound legacy records along the way.
     */
    private static void clearContainers(MinecraftServer server, CrateSavedData saved) {
        for (CrateInfo info : saved.crates()) {
            ServerLevel level = server.m_129880_(info.dimension());
            if (level != null && level.m_46805_(info.pos()) && isValidBoundContainer(level, info)) {
                containerAt(level, info.pos()).ifPresent(CrateManager::clearContainer);
            }
        }
    }

    /**
     * Uses long arithmetic so the squares of large coordinate differences do not overflow int.
     */
    private static long distanceSquared(BlockPos a, BlockPos b) {
        long dx = (long) a.m_123341_() - b.m_123341_();
        long dy = (long) a.m_123342_() - b.m_123342_();
        long dz = (long) a.m_123343_() - b.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Draws a roll in [0, total) and subtracts weights in list order until the roll goes negative.
     * With the weights above, rolls 0–54 give common, 55–79 uncommon, 80–91 rare, 92–96 epic,
     * 97–98 legendary and 99 mythic; a roll of 70 becomes 15 after common and −10 after uncommon,
     * so it picks uncommon.
     */
    private static String pickBalancedTier(RandomSource random) {
        int total = 0;
        for (Map.Entry<String, Integer> entry : BALANCED_TIER_WEIGHTS) {
            total += Math.max(0, entry.getValue());
        }
        if (total <= 0) {
            return "common";
        }
        int roll = random.m_188503_(total);
        for (Map.Entry<String, Integer> entry : BALANCED_TIER_WEIGHTS) {
            roll -= Math.max(0, entry.getValue());
            if (roll < 0) {
                return entry.getKey();
            }
        }
        return "common";
    }

    /**
     * Folds the dimension id, packed position, profile, tier and preset id into the match seed one
     * at a time, with strings reduced by hashCode. Changing any of them, for example through
     * cycleTier or applyPreset, changes the loot, the encryption roll and the challenge seed.
     */
    private static long seedFor(long matchSeed, CrateInfo info) {
        long seed = matchSeed;
        seed = mix(seed, info.dimension().m_135782_().toString().hashCode());
        seed = mix(seed, info.pos().m_121878_());
        seed = mix(seed, info.profile().hashCode());
        seed = mix(seed, info.tier().hashCode());
        seed = mix(seed, info.presetId().hashCode());
        return seed;
    }

    /**
     * A crate is in simple mode when its tier is "simple", in any letter case, or when its preset
     * exists and has simpleMode set; a null record is never simple.
     */
    public static boolean isSimpleMode(CrateInfo info) {
        if (info == null) {
            return false;
        }
        return "simple".equalsIgnoreCase(info.tier())
                || CyteTiaMod.PRESETS.get(info.presetId()).map(CratePreset::simpleMode).orElse(false);
    }

    /**
     * Preset settings are used only when the preset is in simple mode; otherwise defaults apply,
     * and either result is merged with defaults so unset fields get default values.
     */
    private static SimpleLootSettings simpleSettings(CrateInfo info) {
        return CyteTiaMod.PRESETS.get(info.presetId())
                .filter(CratePreset::simpleMode)
                .map(CratePreset::simpleSettings)
                .orElseGet(SimpleLootSettings::defaults)
                .mergedWithDefaults();
    }

    // Hash-combines a value into the seed and scrambles the result with a 64-bit finalizer.
    private static long mix(long seed, long value) {
        seed ^= value + 0x9E3779B97F4A7C15L + (seed << 6) + (seed >>> 2);
        seed = (seed ^ (seed >>> 33)) * 0xFF51AFD7ED558CCDL;
        seed = (seed ^ (seed >>> 33)) * 0xC4CEB9FE1A85EC53L;
        return seed ^ (seed >>> 33);
    }

    /**
     * Standard plans may use every slot, so the slot limit equals the inventory size.
     */
    private static LootPlan planLoot(List<GeneratedLoot> generated, int inventorySize, RandomSource random, boolean shuffle) {
        return buildPlan(generated, inventorySize, inventorySize, random, shuffle);
    }

    private static LootPlan buildPlan(
            List<GeneratedLoot> generated,
            int inventorySize,
            int slotLimit,
            RandomSource random,
            boolean shuffle
    ) {
        // Slot indexes 0 to inventorySize − 1 are optionally shuffled with a Fisher–Yates pass, so
        // placement is random but set by the seed.
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < inventorySize; i++) {
            slots.add(i);
        }
        if (shuffle) {
            for (int i = slots.size() - 1; i > 0; i--) {
                int j = random.m_188503_(i + 1);
                int value = slots.get(i);
                slots.set(i, slots.get(j));
                slots.set(j, value);
            }
        }

        List<LootPlan.Entry> entries = new ArrayList<>();
        int nextSlot = 0;
        int allowedSlots = Math.min(slots.size(), Math.max(0, slotLimit));
        for (GeneratedLoot loot : generated) {
            ItemStack remaining = loot.stack().m_41777_();
            // Each stack is split into pieces no larger than its m_41741_, and each piece takes
            // the next slot. Example: 100 items with a limit of 64 give entries of 64 and 36 in
            // the next two shuffled slots. Every entry holds its own copy, so the generated list
            // is not changed.
            while (!remaining.m_41619_() && nextSlot < allowedSlots) {
                ItemStack pieceSource = remaining.m_41777_();
                int count = Math.min(remaining.m_41613_(), pieceSource.m_41741_());
                pieceSource.m_41764_(count);
                entries.add(new LootPlan.Entry(slots.get(nextSlot++), pieceSource));
                remaining.m_41774_(pieceSource.m_41613_());
            }
            // When the slot limit cuts a stack short while free slots remain (which only encrypted
            // plans with a lower limit can reach), a warning is logged and planning stops. When
            // every slot is used, planning stops without a warning.
            if (!remaining.m_41619_() && nextSlot < slots.size()) {
                CyteTiaMod.LOGGER.warn("CyteTia: crate plan reached its configured slot limit for extra loot stack {}", describeStack(remaining));
                break;
            }
            if (nextSlot >= allowedSlots) {
                break;
            }
        }
        return new LootPlan(entries);
    }

    /**
     * Only entries whose slot is in range and currently empty are placed, each as a fresh copy so
     * the plan can be applied again. The return value counts the stacks placed.
     */
    private static int insertPlan(Container container, LootPlan plan) {
        int inserted = 0;
        for (LootPlan.Entry entry : plan.entries()) {
            int slot = entry.slot();
            if (slot >= 0 && slot < container.m_6643_() && container.m_8020_(slot).m_41619_()) {
                container.m_6836_(slot, entry.stack().m_41777_());
                inserted++;
            }
        }
        return inserted;
    }

    /**
     * Names the stack by its registry id, or "unknown" when none is found, followed by its count.
     */
    private static String describeStack(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return (id == null ? "unknown" : id.toString()) + " x" + stack.m_41613_();
    }

    /**
     * Does nothing when announcements are off. The colour comes from config with GOLD as fallback.
     * Recipients are all players from m_6846_().m_11314_() or only the starter, and nobody when
     * the starter is null. Each recipient gets the chat line with its hover text, a fixed
     * Russian-language message through m_5661_, and optionally the f_12216_ sound.
     */
    private static void announceLootReady(MinecraftServer server, ServerPlayer startedBy) {
        if (!CyteTiaConfig.ANNOUNCE_LOOT_READY.get()) {
            return;
        }
        ChatFormatting color = CyteTiaConfig.chatColor(CyteTiaConfig.LOOT_READY_COLOR.get(), ChatFormatting.GOLD);
        MutableComponent message = Component.m_237113_("[")
                .m_7220_(Component.m_237113_(CyteTiaConfig.LOOT_READY_PREFIX.get()).m_130940_(color))
                .m_7220_(Component.m_237113_("] ").m_130940_(color))
                .m_7220_(Component.m_237113_(CyteTiaConfig.LOOT_READY_MESSAGE.get()).m_130940_(ChatFormatting.GREEN))
                .m_130938_(CrateManager::readyHover);

        List<ServerPlayer> recipients = CyteTiaConfig.ANNOUNCE_TO_ALL_PLAYERS.get()
                ? server.m_6846_().m_11314_()
                : startedBy == null ? List.of() : List.of(startedBy);
        for (ServerPlayer recipient : recipients) {
            recipient.m_213846_(message);
            recipient.m_5661_(Component.m_237113_("Лут готов к открытию!").m_130940_(ChatFormatting.GOLD), true);
            if (CyteTiaConfig.LOOT_READY_SOUND.get()) {
                recipient.m_6330_(SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 0.8F, 1.4F);
            }
        }
    }

    /**
     * Puts fixed Russian-language hover text in gray on the whole announcement line through
     * m_131144_.
     */
    private static Style readyHover(Style style) {
        return style.m_131144_(new HoverEvent(
                HoverEvent.Action.f_130831_,
                Component.m_237113_("Все BR-сундуки были сброшены для нового матча. Лут появится при открытии.").m_130940_(ChatFormatting.GRAY)
        ));
    }

    private static void clearContainer(Container container) {
        container.m_6211_();
        container.m_6596_();
    }

    /**
     * Both release helpers only remove the block entity's tag; deleting the record is left to the
     * caller.
     */
    private static void releaseCrateBinding(ServerLevel level, CrateInfo info) {
        unbindBlockEntity(level, info);
    }

    private static void releaseCrate(ServerLevel level, CrateInfo info) {
        unbindBlockEntity(level, info);
    }

    /**
     * Builds a record for the given dimension and position without storing it; mark stores it with
     * put.
     */
    private static CrateInfo newCrate(ServerLevel level, BlockPos pos, String profile, String tier) {
        return new CrateInfo(level.m_46472_(), pos, profile, tier);
    }

    /**
     * Summary of a bulk mark: the clamped radius, loaded chunks visited, distinct supported
     * containers found, containers marked, how many of those already had a record, and marks per
     * tier.
     */
    public record BulkMarkResult(
            int radius,
            int chunksChecked,
            int containersFound,
            int marked,
            int overwritten,
            Map<String, Integer> tierCounts
    ) {
    }

}
