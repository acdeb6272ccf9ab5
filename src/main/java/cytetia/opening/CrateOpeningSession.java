/*
 * Runs one player's opening of a crate. The constructor snapshots the crate's identity, match id
 * and config values, and builds a display-only fake inventory. The loot plan it is given is
 * applied only in finish. Encrypted sessions start in CHALLENGE, where submitEncryptedInput feeds
 * an EncryptedCrateChallenge until it is solved or the timeout in tick aborts; other sessions
 * start in ROLLING. tick re-checks each time that the owner still views this session's menu,
 * refreshes the fake items and calls finish when the roll time runs out. finish and abort both go
 * through the shared lifecycle object and act only when their lifecycle call returns true, while
 * containerOpen keeps realContainer's open and close calls paired.
 */
package cytetia.opening;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateInfo;
import cytetia.crate.CrateKey;
import cytetia.crate.CrateManager;
import cytetia.loot.LootPlan;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

public class CrateOpeningSession {

    /**
     * Identifies the crate by dimension and position; finish and stillValid use it to find the
     * live level and container again.
     */
    private final CrateKey key;
    private final LootPlan plan;
    private final Container realContainer;
    /**
     * Shown in the menu instead of the real items; its size comes from
     * CrateOpeningMenu.displaySlotCount rather than the real container's size, which is why
     * fillFakeInventory bounds-checks each slot.
     */
    private final SimpleContainer fakeInventory;
    /**
     * Slots of fakeInventory that receive fake items; every other slot stays empty after each
     * refill.
     */
    private final Set<Integer> animatedSlots;
    private final List<ItemStack> fakePool;
    private final UUID ownerId;
    /**
     * Match id at construction; if the current match id differs at finish, the crate counts as
     * changed and the opening aborts.
     */
    private final int matchId;
    private final String crateId;
    /**
     * Compared with tierAtStart in matchesCrate, so a crate whose profile or tier changed
     * mid-opening does not get this plan.
     */
    private final String profileAtStart;
    private final String tierAtStart;
    private final int durationTicks;
    private final int cycleIntervalTicks;
    private final String tier;
    private final boolean encrypted;
    private final EncryptedCrateChallenge encryptedChallenge;
    /**
     * Zero for unencrypted sessions and only read while the phase is CHALLENGE.
     */
    private final int challengeTimeoutTicks;
    private final CrateOpeningLifecycle lifecycle = new CrateOpeningLifecycle();
    private OpeningPhase phase;
    private int elapsedTicks;
    /**
     * Counts only CHALLENGE ticks; elapsedTicks counts only ROLLING ticks and is reset to zero
     * when the challenge is solved.
     */
    private int challengeElapsedTicks;
    /**
     * Server tick of the last input that passed the cooldown; -1 means none yet, so the first
     * input is never throttled.
     */
    private int lastEncryptedInputTick = -1;
    /**
     * True between realContainer.m_5856_ in open and m_5785_ in closeContainer, so the two calls
     * stay paired even when both abort and onMenuClosed close.
     */
    private boolean containerOpen;

    public CrateOpeningSession(ServerLevel level, CrateInfo info, LootPlan plan, Container container, ServerPlayer owner) {
        this(level, info, plan, container, owner, false);
    }

    public CrateOpeningSession(ServerLevel level, CrateInfo info, LootPlan plan, Container container,
                               ServerPlayer owner, boolean encrypted) {
        this.key = new CrateKey(level.m_46472_(), info.pos());
        this.plan = plan;
        this.realContainer = container;
        this.fakeInventory = new SimpleContainer(
                CrateOpeningMenu.displaySlotCount(container.m_6643_())
        );
        this.animatedSlots = animatedSlotsFor(plan, container.m_6643_());
        this.ownerId = owner.m_20148_();
        this.matchId = CrateManager.data(level.m_7654_()).currentMatchId();
        this.crateId = info.crateId();
        this.profileAtStart = info.profile();
        this.tierAtStart = info.tier();
        // Only an encrypted crate with the opening animation disabled uses
        // ENCRYPTED_POST_CHALLENGE_ROLL_TICKS for its roll after the challenge; every other
        // combination uses OPENING_ANIMATION_DURATION_TICKS.
        this.durationTicks = encrypted && !CyteTiaConfig.OPENING_ANIMATION_ENABLED.get()
                ? CyteTiaConfig.ENCRYPTED_POST_CHALLENGE_ROLL_TICKS.get()
                : CyteTiaConfig.OPENING_ANIMATION_DURATION_TICKS.get();
        this.cycleIntervalTicks = CyteTiaConfig.OPENING_ANIMATION_CYCLE_INTERVAL_TICKS.get();
        this.tier = info.tier();
        this.encrypted = encrypted;
        this.challengeTimeoutTicks = encrypted
                ? CyteTiaConfig.ENCRYPTED_CHALLENGE_TIMEOUT_TICKS.get()
                : 0;
        // Unencrypted sessions keep null here, and the encryption getters below map that to
        // default values.
        this.encryptedChallenge = encrypted
                ? new EncryptedCrateChallenge(
                    CrateManager.encryptedChallengeSeed(level, info),
                    CyteTiaConfig.ENCRYPTED_MIN_CHALLENGE_STEPS.get(),
                    CyteTiaConfig.ENCRYPTED_MAX_CHALLENGE_STEPS.get()
                )
                : null;
        this.phase = encrypted ? OpeningPhase.CHALLENGE : OpeningPhase.ROLLING;
        // The pool seed mixes game time and packed position by XOR, while the first fill below
        // uses their sum, so the two draws get different seeds. A missing profile passes null,
        // leaving FakeLootRoller to fall back to the plan.
        this.fakePool = FakeLootRoller.pool(
                CyteTiaMod.PROFILES.getProfile(info.profile()).orElse(null),
                plan,
                RandomSource.m_216335_(level.m_46467_() ^ info.pos().m_121878_())
        );

        // Encrypted sessions start with an empty display; it is first filled when the challenge is
        // solved.
        if (CyteTiaConfig.SHOW_FAKE_ITEMS.get() && !encrypted) {
            fillFakeInventory(RandomSource.m_216335_(level.m_46467_() + info.pos().m_121878_()));
        }
    }

    public boolean open(ServerPlayer player) {
        // Only the owner of an active session who passes stillValid gets the screen; false tells
        // the caller nothing was opened.
        if (!active() || !owns(player) || !stillValid(player)) {
            return false;
        }

        realContainer.m_5856_(player);
        containerOpen = true;

        if (CyteTiaConfig.SEND_ACTIONBAR_STATUS.get()) {
            player.m_5661_(encrypted
                    ? Component.m_237113_("Обнаружен Encrypted BR-сундук. Взломайте бинарный замок.")
                    .m_130940_(ChatFormatting.RED)
                    : Component.m_237113_("BR-сундук открывается...")
                    .m_130940_(ChatFormatting.GOLD), true);
        }

        // The menu built here holds this session, which hasOwnMenu later checks through belongsTo;
        // writeScreenData supplies the extra screen data.
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            public Component m_5446_() {
                return Component.m_237113_("Открытие BR-сундука...");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player viewer) {
                return new CrateOpeningMenu(containerId, inventory, CrateOpeningSession.this);
            }
        }, this::writeScreenData);

        return true;
    }

    public void tick(MinecraftServer server) {
        // Each call advances one tick, so the caller must call it once per server tick for the
        // counts to match the configured tick values.
        if (!active()) return;

        ServerPlayer player = findOwner(server);
        // Checked before any phase work, so failing ownerStillViewing aborts the opening in either
        // phase before anything is counted.
        if (!ownerStillViewing(player)) {
            abort(server, player, "owner left the opening");
            return;
        }

        if (phase == OpeningPhase.CHALLENGE) {
            // With a timeout of 600 the abort happens on the 600th CHALLENGE tick; a timeout of 0
            // or less aborts on the first one.
            challengeElapsedTicks++;
            if (challengeElapsedTicks >= challengeTimeoutTicks) {
                abort(server, player, "encrypted challenge timed out");
            }
            return;
        }
        // READY sessions do nothing more here.
        if (phase != OpeningPhase.ROLLING) return;
        elapsedTicks++;

        // Refreshes every cycleIntervalTicks ROLLING ticks: with an interval of 4, items change at
        // ticks 4, 8, 12 and so on. The seed is the server tick count times 31 plus the packed
        // position.
        if (CyteTiaConfig.SHOW_FAKE_ITEMS.get() && elapsedTicks % cycleIntervalTicks == 0) {
            fillFakeInventory(RandomSource.m_216335_(server.m_129921_() * 31L + key.pos().m_121878_()));
            playTickSound(player);
        }

        // finish re-validates the crate; if it aborts instead, the lifecycle makes the session
        // inactive and later ticks return at the top.
        if (elapsedTicks >= durationTicks) {
            finish(server, player);
        }
    }

    public boolean submitEncryptedInput(MinecraftServer server, ServerPlayer player, int containerId, int input) {
        // containerId must equal the id of the player's current menu, so inputs sent from a stale
        // or different menu are rejected.
        if (!encrypted || phase != OpeningPhase.CHALLENGE
                || !active() || !owns(player) || player.m_5833_() || !ownerStillViewing(player)
                || player.f_36096_.f_38840_ != containerId) {
            return false;
        }

        int now = server.m_129921_();
        // With a cooldown of 5 and the last input at tick 100, inputs at ticks 101 to 104 are
        // rejected and one at tick 105 passes.
        if (lastEncryptedInputTick >= 0
                && now - lastEncryptedInputTick < CyteTiaConfig.ENCRYPTED_INPUT_COOLDOWN_TICKS.get()) {
            return false;
        }
        // The tick is recorded before the challenge sees the value, so an out-of-range input also
        // starts a new cooldown.
        lastEncryptedInputTick = now;

        EncryptedCrateChallenge.Result result = encryptedChallenge.submit(input);
        // Only invalid values return false here; accepted wrong answers still return true below.
        if (!result.accepted()) return false;

        if (result.solved()) {
            // From here tick counts elapsedTicks up to durationTicks and then calls finish.
            phase = OpeningPhase.ROLLING;
            elapsedTicks = 0;
            if (CyteTiaConfig.SHOW_FAKE_ITEMS.get()) {
                fillFakeInventory(RandomSource.m_216335_(now ^ key.pos().m_121878_()));
            }
            player.m_5661_(Component.m_237113_("Шифр принят. Расшифровка завершена.")
                    .m_130940_(ChatFormatting.GREEN), true);
            player.m_6330_(SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 0.65f, 1.55f);
        } else if (result.reset()) {
            player.m_5661_(Component.m_237113_("Неверная последовательность. Матрица сброшена.")
                    .m_130940_(ChatFormatting.RED), true);
            player.m_6330_(SoundEvents.f_12209_.m_203334_(), SoundSource.PLAYERS, 0.35f, 0.7f);
        } else {
            player.m_6330_(SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS, 0.18f, 1.65f);
        }

        // Calls m_38946_ after every accepted input, but only when the player's menu belongs to
        // this session.
        if (hasOwnMenu(player)) {
            player.f_36096_.m_38946_();
        }
        return true;
    }

    private void fillFakeInventory(RandomSource random) {
        // Clearing first means slots outside animatedSlots stay empty and items from the previous
        // cycle do not survive.
        fakeInventory.m_6211_();
        for (int slot : animatedSlots) {
            // animatedSlots is bounded by the real container's size, which may exceed the display
            // size.
            if (slot >= 0 && slot < fakeInventory.m_6643_()) {
                fakeInventory.m_6836_(slot, FakeLootRoller.next(fakePool, random));
            }
        }
        fakeInventory.m_6596_();
    }

    private void playTickSound(ServerPlayer player) {
        if (!CyteTiaConfig.PLAY_OPEN_SOUND.get() || player == null || !hasOwnMenu(player)) return;
        // Pitch climbs in eight steps from 1.35 to 1.63 and then wraps; e.g. elapsedTicks 12 gives
        // 12 % 8 = 4 and a pitch of 1.51.
        float pitch = 1.35f + (elapsedTicks % 8) * 0.04f;
        player.m_6330_(SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS, 0.14f, pitch);
    }

    private void finish(MinecraftServer server, ServerPlayer player) {
        // A finish call during an encrypted challenge does nothing.
        if (!active() || encrypted && phase != OpeningPhase.ROLLING) return;
        if (!ownerStillViewing(player)) {
            abort(server, player, "owner is no longer viewing the crate");
            return;
        }
        // Level, crate record and container are all looked up again, because any of them or the
        // match may have changed since the session started.
        ServerLevel level = server.m_129880_(key.dimension());
        if (level == null) {
            abort(server, player, "crate dimension is unavailable");
            return;
        }
        Optional<CrateInfo> info = findCrateInfo(server, level);
        if (info.isEmpty()) {
            abort(server, player, "crate changed before completion");
            return;
        }
        // The plan goes into this freshly found container, not into realContainer held since
        // construction.
        Optional<Container> container = CrateManager.containerAt(level, key.pos());
        if (container.isEmpty()) {
            abort(server, player, "crate container disappeared");
            return;
        }
        // Only the call for which lifecycle.commit() returns true applies the plan, so the loot is
        // not written twice.
        if (!lifecycle.commit()) return;

        CrateManager.applyLootPlan(container.get(), plan);
        CrateManager.markGenerated(level, info.get(), true);
        // Set only after the plan is written and the crate is marked; tick ignores READY sessions.
        phase = OpeningPhase.READY;

        if (CyteTiaConfig.SEND_ACTIONBAR_STATUS.get()) {
            player.m_5661_(encrypted
                    ? Component.m_237113_("Encrypted-лут расшифрован и открыт!")
                    .m_130940_(ChatFormatting.GREEN)
                    : Component.m_237113_("Лут открыт!")
                    .m_130940_(ChatFormatting.GREEN), true);
        }
        if (CyteTiaConfig.PLAY_FINISH_SOUND.get()) {
            player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.2f);
        }

        if (hasOwnMenu(player)) {
            player.f_36096_.m_38946_();
        }
    }

    /**
     * This public form always messages the owner and closes their menu.
     */
    public boolean abort(MinecraftServer server, ServerPlayer player, String reason) {
        return abort(server, player, reason, true);
    }

    boolean abort(MinecraftServer server, ServerPlayer player, String reason, boolean closeMenu) {
        // Once lifecycle.abort() refuses, nothing below runs and false is returned, so repeated
        // aborts send no second message or log line.
        if (!lifecycle.abort()) return false;
        elapsedTicks = 0;
        fakeInventory.m_6211_();
        fakeInventory.m_6596_();
        // tick passes a null player when the owner is offline; the owner is then looked up by UUID
        // and may still be null.
        ServerPlayer owner = player != null && owns(player) ? player : findOwner(server);
        if (owner != null) {
            // closeMenu false comes from a caller already handling the owner's own menu close: the
            // owner is not messaged and the menu is not closed again.
            if (closeMenu && CyteTiaConfig.SEND_ACTIONBAR_STATUS.get()) {
                owner.m_5661_(Component
                        .m_237113_("Открытие BR-сундука отменено.")
                        .m_130940_(ChatFormatting.RED), true);
            }
            if (closeMenu && hasOwnMenu(owner)) {
                owner.m_6915_();
            }
            // Runs even when closeMenu is false, so realContainer is closed for a known owner
            // whenever an abort goes ahead.
            closeContainer(owner);
        }
        CyteTiaMod.LOGGER.info("CyteTia: opening animation aborted for crate {} at {} ({})", crateId, key.pos(), reason);
        return true;
    }

    public void onMenuClosed(ServerPlayer player) {
        // Menu closes by anyone other than the owner never touch realContainer.
        if (owns(player)) closeContainer(player);
    }

    private void closeContainer(ServerPlayer player) {
        // Makes repeated closes do nothing, e.g. an abort followed by onMenuClosed for the same
        // owner.
        if (!containerOpen) return;
        realContainer.m_5785_(player);
        containerOpen = false;
    }

    private Optional<CrateInfo> findCrateInfo(MinecraftServer server, ServerLevel level) {
        // A new match invalidates the session even if the crate record itself looks unchanged.
        if (CrateManager.data(server).currentMatchId() != matchId) return Optional.empty();
        return CrateManager.info(level, key.pos()).filter(this::matchesCrate);
    }

    private ServerPlayer findOwner(MinecraftServer server) {
        return server.m_6846_().m_11259_(ownerId);
    }

    private boolean ownerStillViewing(ServerPlayer player) {
        // Needs a non-null owner who passes the m_6084_ and m_5833_ checks, has this session's
        // menu open and still passes stillValid.
        return player != null && player.m_6084_() && !player.m_5833_()
                && owns(player) && hasOwnMenu(player) && stillValid(player);
    }

    private boolean hasOwnMenu(ServerPlayer player) {
        // A CrateOpeningMenu belonging to another session does not count.
        return player.f_36096_ instanceof CrateOpeningMenu menu && menu.belongsTo(this);
    }

    private Set<Integer> animatedSlotsFor(LootPlan plan, int slotCount) {
        Set<Integer> slots = new HashSet<>();
        // Real loot slots are used only when configured; entries whose slot is outside 0 to
        // slotCount-1 are dropped, and duplicate slots collapse into one.
        if (CyteTiaConfig.USE_REAL_LOOT_SLOTS.get() && plan != null) {
            for (LootPlan.Entry entry : plan.entries()) {
                if (entry.slot() >= 0 && entry.slot() < slotCount) {
                    slots.add(entry.slot());
                }
            }
        }
        // Fallback when nothing qualified: the first nine slots, or fewer for a smaller container;
        // e.g. 27 slots give 0..8 and 5 slots give 0..4.
        if (slots.isEmpty()) {
            for (int i = 0; i < Math.min(slotCount, 9); i++) {
                slots.add(i);
            }
        }
        return slots;
    }

    public CrateKey key() {
        return key;
    }

    public SimpleContainer fakeInventory() {
        return fakeInventory;
    }

    public Container realContainer() {
        return realContainer;
    }

    public int durationTicks() {
        return durationTicks;
    }

    public int cycleIntervalTicks() {
        return cycleIntervalTicks;
    }

    /**
     * CHALLENGE reports the challenge time left, ROLLING the roll time left clamped at zero, and
     * READY zero.
     */
    public int remainingTicks() {
        if (phase == OpeningPhase.CHALLENGE) return challengeRemainingTicks();
        return phase == OpeningPhase.ROLLING ? Math.max(0, durationTicks - elapsedTicks) : 0;
    }

    public String tier() {
        return tier;
    }

    public boolean finished() {
        return lifecycle.committed();
    }

    public boolean encrypted() { return encrypted; }
    public boolean decrypting() { return encrypted && phase == OpeningPhase.CHALLENGE && active(); }
    /**
     * -1 means there is no challenge; otherwise the value is the ordinal of
     * EncryptedCrateChallenge.Type.
     */
    public int encryptionGameType() { return encryptedChallenge == null ? -1 : encryptedChallenge.type().ordinal(); }
    public int encryptionProgress() { return encryptedChallenge == null ? 0 : encryptedChallenge.progress(); }
    public int encryptionRequiredSteps() { return encryptedChallenge == null ? 0 : encryptedChallenge.requiredSteps(); }
    public int encryptionTarget() { return encryptedChallenge == null ? 0 : encryptedChallenge.target(); }
    public int encryptionLayout() { return encryptedChallenge == null ? 0 : encryptedChallenge.layout(); }
    public int challengeRemainingTicks() {
        return encrypted && phase == OpeningPhase.CHALLENGE
                ? Math.max(0, challengeTimeoutTicks - challengeElapsedTicks)
                : 0;
    }
    public OpeningPhase phase() { return phase; }

    public boolean active() {
        return lifecycle.active();
    }

    public boolean terminal() {
        return lifecycle.terminal();
    }

    public boolean owns(ServerPlayer player) {
        return player != null && ownerId.equals(player.m_20148_());
    }

    public boolean stillValid(Player player) {
        // The player must be in a ServerLevel of the crate's dimension, and a container must still
        // exist at the crate's position and accept the player through m_6542_.
        if (!(player.m_9236_() instanceof ServerLevel level) || !level.m_46472_().equals(key.dimension())) {
            return false;
        }
        return CrateManager.containerAt(level, key.pos())
                .map(container -> container.m_6542_(player))
                .orElse(false);
    }

    private boolean matchesCrate(CrateInfo info) {
        // The crate must be enabled, unchanged in id, profile and tier, not already generated for
        // this match and not opened.
        return info.enabled()
                && crateId.equals(info.crateId())
                && profileAtStart.equals(info.profile())
                && tierAtStart.equals(info.tier())
                && info.generatedForMatch() != matchId
                && !info.opened();
    }

    /**
     * The write order defines the screen data: display size, duration, cycle interval, tier of at
     * most 64 characters, a constant false, then the encrypted flag.
     */
    private void writeScreenData(FriendlyByteBuf buffer) {
        buffer.writeInt(fakeInventory.m_6643_());
        buffer.writeInt(durationTicks);
        buffer.writeInt(cycleIntervalTicks);
        buffer.m_130072_(tier, 64);
        buffer.writeBoolean(false);
        buffer.writeBoolean(encrypted);
    }

    /**
     * CHALLENGE occurs only for encrypted sessions; ROLLING follows construction or a solved
     * challenge; READY comes only after finish commits.
     */
    public enum OpeningPhase { CHALLENGE, ROLLING, READY }
}
