/*
 * Tracks which permitted players have the loot editor open and under which profile, and sends the
 * name-sorted list to players allowed to edit. update records each heartbeat and either broadcasts
 * a snapshot when the set of editors or their details change, or replies only to the caller. tick
 * prunes stale entries at most once per second, and remove and clear drop entries. All state is
 * static and bound to one server instance, and ensureServer wipes it whenever a different instance
 * is passed.
 */
package cytetia.collaboration;

import cytetia.config.CyteTiaConfig;
import cytetia.gui_data.LootEditorPresenceDto;
import cytetia.network.CyteTiaNetwork;
import cytetia.network.packet.LootEditorPresenceSnapshotPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class LootEditorPresenceManager {
    /**
     * 100 ticks at 20 per second, so a client must resend update within five seconds to stay
     * listed.
     */
    private static final int HEARTBEAT_TIMEOUT_TICKS = 5 * 20;
    private static final int PRUNE_INTERVAL_TICKS = 20;

    private static final Map<UUID, Presence> ACTIVE_EDITORS = new LinkedHashMap<>();
    private static MinecraftServer activeServer;
    /**
     * Zero lets the first tick after a reset prune at once.
     */
    private static int nextPruneTick;

    private LootEditorPresenceManager() {
    }

    public static void update(ServerPlayer player, boolean active, String profile) {
        MinecraftServer server = player.f_8924_;
        ensureServer(server);
        boolean changed;
        if (active && CyteTiaConfig.canEdit(player)) {
            String normalizedProfile = normalizeProfile(profile);
            Presence previous = ACTIVE_EDITORS.get(player.m_20148_());
            Presence updated = new Presence(player.m_20148_(), player.m_36316_().getName(), normalizedProfile, server.m_129921_());
            // A newer heartbeat tick alone is not a change, so repeated heartbeats skip the
            // broadcast; for example, the same name and profile at ticks 400 and 420 give false.
            changed = previous == null || !previous.playerName().equals(updated.playerName()) || !previous.profile().equals(updated.profile());
            ACTIVE_EDITORS.put(player.m_20148_(), updated);
        } else {
            // Going inactive or losing edit permission both drop the entry.
            changed = ACTIVE_EDITORS.remove(player.m_20148_()) != null;
        }

        if (changed) {
            broadcastSnapshot(server);
        } else {
            // The caller still receives the current list even when nothing changed.
            CyteTiaNetwork.sendToPlayer(player, buildSnapshot());
        }
    }

    public static void tick(MinecraftServer server) {
        ensureServer(server);
        int currentTick = server.m_129921_();
        if (currentTick < nextPruneTick) {
            return;
        }
        // For example, pruning at tick 100 sets the next prune to 120, so calls at ticks 101 to
        // 119 return early.
        nextPruneTick = currentTick + PRUNE_INTERVAL_TICKS;
        if (ACTIVE_EDITORS.entrySet().removeIf(entry -> isStale(server, currentTick, entry))) {
            broadcastSnapshot(server);
        }
    }

    public static void remove(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        ensureServer(server);
        if (ACTIVE_EDITORS.remove(player.m_20148_()) != null) {
            broadcastSnapshot(server);
        }
    }

    public static void clear(MinecraftServer server) {
        // A clear for any other instance leaves the tracked state untouched.
        if (activeServer == server) {
            ACTIVE_EDITORS.clear();
            activeServer = null;
            nextPruneTick = 0;
        }
    }

    private static void ensureServer(MinecraftServer server) {
        if (activeServer != server) {
            ACTIVE_EDITORS.clear();
            activeServer = server;
            nextPruneTick = 0;
        }
    }

    private static String normalizeProfile(String profile) {
        String trimmed = profile == null ? "" : profile.trim();
        if (trimmed.isEmpty()) {
            return "default";
        }
        // For example, "  boss " becomes "boss", and null or blank becomes "default".
        return trimmed.substring(0, Math.min(64, trimmed.length()));
    }

    private static LootEditorPresenceSnapshotPacket buildSnapshot() {
        List<LootEditorPresenceDto> entries = new ArrayList<>();
        // Case-insensitive order puts "alice" before "Bob".
        ACTIVE_EDITORS.values().stream()
                .sorted(Comparator.comparing(Presence::playerName, String.CASE_INSENSITIVE_ORDER))
                .forEach(entry -> addEditorDto(entries, entry));
        return new LootEditorPresenceSnapshotPacket(entries);
    }

    private static void broadcastSnapshot(MinecraftServer server) {
        LootEditorPresenceSnapshotPacket snapshot = buildSnapshot();
        for (ServerPlayer onlinePlayer : server.m_6846_().m_11314_()) {
            if (CyteTiaConfig.canEdit(onlinePlayer)) {
                CyteTiaNetwork.sendToPlayer(onlinePlayer, snapshot);
            }
        }
    }

    private static void addEditorDto(List<LootEditorPresenceDto> entries, Presence entry) {
        entries.add(new LootEditorPresenceDto(entry.playerId().toString(), entry.playerName(), entry.profile()));
    }

    private static boolean isStale(MinecraftServer server, int currentTick, Map.Entry<UUID, Presence> entry) {
        Presence presence = entry.getValue();
        // Stale when the lookup by UUID returns null, or when the gap exceeds 100 ticks; a gap of
        // exactly 100 is kept.
        return server.m_6846_().m_11259_(entry.getKey()) == null
                || currentTick - presence.lastHeartbeatTick() > HEARTBEAT_TIMEOUT_TICKS;
    }

    private record Presence(UUID playerId, String playerName, String profile, int lastHeartbeatTick) {
    }
}
