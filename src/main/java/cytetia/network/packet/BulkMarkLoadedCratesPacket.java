/*
 * Client-to-server request that marks containers in loaded chunks within a radius of the sender.
 * All of them get one tier, or, in balanced mode, a mix of tiers chosen by CrateManager. handle
 * first requires the configured default profile, then settles the mode and tier and validates the
 * tier outside balanced mode. It then passes the clamped radius to scanLoadedAndMark and reports
 * the count, with the per-tier counts in balanced mode. The snapshot goes to everyone only if
 * something was marked.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateManager;
import cytetia.loot.LootItemClassifier;
import cytetia.loot.LootProfile;
import cytetia.network.CyteTiaNetwork;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record BulkMarkLoadedCratesPacket(int radius, String tier, boolean balanced) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeInt(radius);
        PacketJson.writeString(buffer, tier);
        buffer.writeBoolean(balanced);
    }

    public static BulkMarkLoadedCratesPacket decode(FriendlyByteBuf buffer) {
        return new BulkMarkLoadedCratesPacket(buffer.readInt(), PacketJson.readString(buffer, 64), buffer.readBoolean());
    }

    public static void handle(BulkMarkLoadedCratesPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;

            String profile = CyteTiaConfig.DEFAULT_PROFILE.get();
            Optional<LootProfile> lootProfile = CyteTiaMod.PROFILES.getProfile(profile);
            // Without the default profile the tier cannot be validated or used, so the request
            // stops with an error before any scan.
            if (lootProfile.isEmpty()) {
                CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(false, "Default loot profile is missing"));
                return;
            }

            // Sending tier "random" switches on balanced mode even when the flag is false.
            boolean balanced = packet.balanced() || "random".equals(normalizeTier(packet.tier()));
            // In balanced mode "common" is only a placeholder argument; the tiers actually used
            // come back in result.tierCounts().
            String tier = balanced ? "common" : normalizeTier(packet.tier());
            // Outside balanced mode the tier must be a crate mode and also exist in the profile;
            // for example "rare" passes only if the profile has a rare tier.
            if (!balanced && (!LootItemClassifier.CRATE_MODES.contains(tier) || lootProfile.get().tier(tier).isEmpty())) {
                CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(false, "Choose a valid crate class"));
                return;
            }

            // The client's radius is never used as sent; CrateManager.clampScanRadius bounds it
            // first, and the failure text shows the radius the result reports back.
            CrateManager.BulkMarkResult result = CrateManager.scanLoadedAndMark(player, CrateManager.clampScanRadius(packet.radius()), tier, profile, balanced);
            boolean changed = result.marked() > 0;
            String tierText = balanced ? formatTierCounts(result.tierCounts()) : tier;
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(changed, changed
                    ? "Bulk marked " + result.marked() + " loaded crate(s) in " + result.chunksChecked() + " chunk(s): " + tierText
                    : "No loaded containers found in radius " + result.radius()));
            if (changed) CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        contextSupplier.get().setPacketHandled(true);
    }

    private static String normalizeTier(String tier) {
        String value = tier == null ? "" : tier.trim().toLowerCase(Locale.ROOT);
        return value.isBlank() ? "common" : value;
    }

    /**
     * Sorting entries by key keeps the text stable, so {rare=2, common=5} prints "common=5,
     * rare=2"; an empty map prints "balanced".
     */
    private static String formatTierCounts(Map<String, Integer> counts) {
        if (counts.isEmpty()) return "balanced";
        return counts.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(", "));
    }
}
