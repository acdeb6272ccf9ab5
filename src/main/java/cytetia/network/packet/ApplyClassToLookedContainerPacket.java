/*
 * Client-to-server request that marks the container found by CrateManager.targetContainer with a
 * loot class (tier) under the configured default profile. The tier is normalised first, and the
 * mark happens only when a target exists and the tier is one of LootItemClassifier.RARITIES. The
 * sender always gets a result message, but other players get a snapshot only after a mark.
 */
package cytetia.network.packet;

import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateManager;
import cytetia.loot.LootItemClassifier;
import cytetia.network.CyteTiaNetwork;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ApplyClassToLookedContainerPacket(String tier) {
    public void encode(FriendlyByteBuf buffer) {
        PacketJson.writeString(buffer, tier);
    }

    public static ApplyClassToLookedContainerPacket decode(FriendlyByteBuf buffer) {
        return new ApplyClassToLookedContainerPacket(PacketJson.readString(buffer, 64));
    }

    public static void handle(ApplyClassToLookedContainerPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;

            // Normalising before the RARITIES check means " Rare " is tested as "rare" and a blank
            // tier as "common".
            String tier = normalizeTier(packet.tier());
            Optional<BlockPos> target = CrateManager.targetContainer(player);
            // Both conditions must hold; an empty target or an unknown tier leaves the world
            // untouched and only the failure message is sent.
            boolean applied = target.isPresent() && LootItemClassifier.RARITIES.contains(tier);
            if (applied) {
                // The profile comes from CyteTiaConfig.DEFAULT_PROFILE, not from the packet.
                CrateManager.mark(player.m_284548_(), target.get(), tier, CyteTiaConfig.DEFAULT_PROFILE.get(), player, "MARK_CRATE");
            }
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(applied, applied ? "Marked BR crate: " + tier : "Look at a chest/barrel and choose a valid class"));
            if (applied) CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        contextSupplier.get().setPacketHandled(true);
    }

    /**
     * Trims and lower-cases with Locale.ROOT so the result does not depend on the server locale;
     * null or blank becomes "common".
     */
    private static String normalizeTier(String tier) {
        String value = tier == null ? "" : tier.trim().toLowerCase(Locale.ROOT);
        return value.isBlank() ? "common" : value;
    }
}
