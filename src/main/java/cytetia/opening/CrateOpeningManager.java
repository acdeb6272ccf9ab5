/*
 * Lets each crate be opened by at most one player at a time by keeping a static map from crate key
 * to opening session. handleOpen either opens the chest menu at once or builds a loot plan and
 * starts a CrateOpeningSession that is stored in the map. The crate opens at once when it was
 * already generated for the current match, or when the animation is off and the crate is not
 * encrypted. tick advances every session and drops those that have reached an end state. The
 * cancel methods and a menu close abort a session first and then remove its map entry.
 */
package cytetia.opening;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateInfo;
import cytetia.crate.CrateKey;
import cytetia.crate.CrateManager;
import cytetia.crate.CrateSavedData;
import cytetia.crate.CrateSecurityPolicy;
import cytetia.loot.LootPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkHooks;

public final class CrateOpeningManager {

    /**
     * The key is always built with CrateKey.of over CrateManager.canonicalPos, so lookups from
     * handleOpen, isOpening and cancelAt agree. Entries are removed with remove(key, value), which
     * leaves a newer session under the same key untouched.
     */
    private static final Map<CrateKey, CrateOpeningSession> SESSIONS = new HashMap<>();

    private CrateOpeningManager() {
    }

    /**
     * Returns false only when the crate is unknown, disabled or has no container. Every other path
     * returns true, including refusals that only send the player a message.
     */
    public static boolean handleOpen(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockPos canonical = CrateManager.canonicalPos(level, pos);
        CrateKey key = CrateKey.of(level, canonical);
        CrateSavedData data = CrateManager.data(level.m_7654_());
        Optional<CrateInfo> infoOpt = CrateManager.info(level, canonical);
        if (infoOpt.isEmpty() || !infoOpt.get().enabled()) {
            return false;
        }
        if (!CrateSecurityPolicy.canOpen(player.m_5833_())) {
            player.m_5661_(Component.m_237113_("Наблюдатель не может открывать BR-сундуки.")
                    .m_130940_(ChatFormatting.RED), true);
            return true;
        }
        CrateInfo info = infoOpt.get();
        boolean encryptedForCurrentMatch = CrateManager.isEncryptedForCurrentMatch(level, info);

        // A crate already generated for this match skips loot creation and opens as a plain chest.
        // It is flagged as opened only the first time.
        if (info.generatedForMatch() == data.currentMatchId()) {
            if (!info.opened()) {
                info.setOpened(true);
                data.m_77762_();
            }
            openChestMenu(level, player, info, canonical);
            return true;
        }

        // An active session blocks this open. A finished session that is still stored is dropped
        // so that a new one can take its key.
        CrateOpeningSession existing = SESSIONS.get(key);
        if (existing != null) {
            if (existing.active()) {
                player.m_5661_(Component.m_237113_("Этот BR-сундук уже открывается другим игроком.")
                        .m_130940_(ChatFormatting.GOLD), true);
                return true;
            }
            SESSIONS.remove(key, existing);
        }

        // With the animation off and no encrypted bonus, loot is filled in place and no session is
        // created.
        if (!CyteTiaConfig.OPENING_ANIMATION_ENABLED.get() && !encryptedForCurrentMatch) {
            if (!CrateManager.fillMarkedCrate(level, canonical, false, true)) {
                player.m_5661_(Component.m_237113_("CyteTia: не удалось подготовить лут сундука.")
                        .m_130940_(ChatFormatting.RED), true);
                return true;
            }
            openChestMenu(level, player, info, canonical);
            return true;
        }

        Optional<Container> containerOpt = CrateManager.containerAt(level, canonical);
        if (containerOpt.isEmpty()) {
            return false;
        }
        Container container = containerOpt.get();
        // Both kinds of plan are sized to the container's slot count.
        Optional<LootPlan> planOpt = encryptedForCurrentMatch
                ? CrateManager.createEncryptedLootPlan(level, info, container.m_6643_())
                : CrateManager.createLootPlan(level, info, container.m_6643_());
        // If the encrypted plan cannot be built, a standard plan is tried instead. On success the
        // crate is recorded as not encrypted for the current match id, and the session started
        // below gets false.
        if (encryptedForCurrentMatch && planOpt.isEmpty()) {
            planOpt = CrateManager.createLootPlan(level, info, container.m_6643_());
            if (planOpt.isPresent()) {
                encryptedForCurrentMatch = false;
                info.resolveEncryptionForMatch(data.currentMatchId(), false);
                data.m_77762_();
                player.m_5661_(Component.m_237113_("CyteTia: профиль не позволяет заполнить "
                                + "Encrypted-бонус без нарушения лимитов. Открывается обычный сундук.")
                        .m_130940_(ChatFormatting.YELLOW), false);
                // With the animation disabled, the fallback plan is applied and marked generated
                // right away, the same as the non-encrypted branch above.
                if (!CyteTiaConfig.OPENING_ANIMATION_ENABLED.get()) {
                    CrateManager.applyLootPlan(container, planOpt.get());
                    CrateManager.markGenerated(level, info, true);
                    openChestMenu(level, player, info, canonical);
                    return true;
                }
            }
        }
        // Reached when the standard plan failed, or when the encrypted plan and its fallback both
        // failed.
        if (planOpt.isEmpty()) {
            player.m_5661_(Component.m_237113_("CyteTia: не удалось подготовить лут.")
                    .m_130940_(ChatFormatting.RED), false);
            return true;
        }
        CrateOpeningSession session = new CrateOpeningSession(level, info, planOpt.get(), container,
                player, encryptedForCurrentMatch);
        // The session is stored before open is called. If open fails, it is taken out again with
        // the two-argument remove so that no dead entry blocks the crate.
        SESSIONS.put(key, session);
        CyteTiaMod.LOGGER.info("CyteTia: {} opening started for crate {} at {}",
                encryptedForCurrentMatch ? "encrypted" : "standard", info.crateId(), canonical);

        if (!session.open(player)) {
            SESSIONS.remove(key, session);
            player.m_5661_(Component.m_237113_("CyteTia: сундук больше недоступен.")
                    .m_130940_(ChatFormatting.RED), true);
        }
        return true;
    }

    /**
     * Opens CrateOpeningMenu in its ready form over the crate container and sends writeOpeningData
     * as the extra screen data. Nothing happens when no container is found at the position.
     */
    private static void openChestMenu(ServerLevel level, ServerPlayer player, CrateInfo info, BlockPos pos) {
        Optional<Container> optional = CrateManager.containerAt(level, pos);
        if (optional.isEmpty()) {
            return;
        }
        Container container = optional.get();
        container.m_5856_(player);
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            public Component m_5446_() {
                return Component.m_237113_("BRChest");
            }

            @Override
            public AbstractContainerMenu m_7208_(
                    int containerId, Inventory inventory, Player menuPlayer) {
                return CrateOpeningMenu.ready(containerId, inventory, container, info.tier());
            }
        }, buf -> writeOpeningData(container, info, buf));
    }

    /**
     * Acts only when player.f_36096_ is a CrateOpeningMenu that has a session. The session then
     * checks the containerId and the input itself.
     */
    public static boolean submitEncryptedInput(ServerPlayer player, int containerId, int input) {
        if (!(player.f_36096_ instanceof CrateOpeningMenu menu)) {
            return false;
        }
        CrateOpeningSession session = menu.session();
        return session != null && session.submitEncryptedInput(player.f_8924_, player, containerId, input);
    }

    public static void tick(MinecraftServer server) {
        // Копируем коллекцию, чтобы сессия могла безопасно abort/remove себя во
        // время итерации.
        for (CrateOpeningSession session : new ArrayList<>(SESSIONS.values())) {
            // A session can end during its own tick, so it is checked right after the tick and
            // removed in the same pass.
            session.tick(server);
            if (session.terminal()) {
                SESSIONS.remove(session.key(), session);
            }
        }
    }

    /**
     * Only an active session counts, so a terminal session that is still stored returns false.
     */
    public static boolean isOpening(ServerLevel level, BlockPos pos) {
        CrateOpeningSession session = SESSIONS.get(CrateKey.of(level, CrateManager.canonicalPos(level, pos)));
        return session != null && session.active();
    }

    public static void cancelAll(MinecraftServer server) {
        for (CrateOpeningSession session : new ArrayList<>(SESSIONS.values())) {
            // A null player means no single player is involved. The abort still runs with
            // notification on.
            abortSession(server, session, null, "match state changed");
        }
    }

    public static void cancelForPlayer(ServerPlayer player, String reason) {
        for (CrateOpeningSession session : new ArrayList<>(SESSIONS.values())) {
            // Iterates over a copy because abortSession removes entries from SESSIONS.
            if (session.owns(player)) {
                abortSession(player.f_8924_, session, player, reason);
            }
        }
    }

    public static void cancelAt(ServerLevel level, BlockPos pos, String reason) {
        CrateKey key = CrateKey.of(level, CrateManager.canonicalPos(level, pos));
        CrateOpeningSession session = SESSIONS.get(key);
        if (session != null) {
            abortSession(level.m_7654_(), session, null, reason);
        }
    }

    public static void onMenuClosed(ServerPlayer player, CrateOpeningMenu menu) {
        CrateOpeningSession session = menu.session();
        // Only the owner closing an active session aborts it. The session's onMenuClosed runs
        // first, and notification is off here, unlike the other cancel paths.
        if (session != null && session.owns(player) && session.active()) {
            session.onMenuClosed(player);
            abortAndRemove(player.f_8924_, session, player, "opening menu closed", false);
        }
    }

    private static void abortSession(
            MinecraftServer server, CrateOpeningSession session, ServerPlayer player, String reason) {
        abortAndRemove(server, session, player, reason, true);
    }

    private static void abortAndRemove(
            MinecraftServer server, CrateOpeningSession session, ServerPlayer player, String reason,
            boolean notifyPlayer) {
        // The abort happens before the removal, so the session reaches its end state even when the
        // entry was already gone.
        session.abort(server, player, reason, notifyPlayer);
        SESSIONS.remove(session.key(), session);
    }

    /**
     * The fields are positional: slot count, two ints fixed at 1, the tier string with a 64 limit,
     * then true and false. Any reader must take them in exactly this order.
     */
    private static void writeOpeningData(Container container, CrateInfo info, FriendlyByteBuf buf) {
        buf.writeInt(container.m_6643_());
        buf.writeInt(1);
        buf.writeInt(1);
        buf.m_130072_(info.tier(), 64);
        buf.writeBoolean(true);
        buf.writeBoolean(false);
    }
}
