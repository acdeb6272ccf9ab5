/*
 * Client-to-server request that deletes every loot entry in a named profile. On the server thread,
 * handle calls clearLootEntries, replies with a fixed success or failure message and broadcasts a
 * snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ClearLootEntriesPacket(String profile) {
    public void encode(FriendlyByteBuf buffer) {
        PacketJson.writeString(buffer, profile);
    }

    public static ClearLootEntriesPacket decode(FriendlyByteBuf buffer) {
        return new ClearLootEntriesPacket(PacketJson.readString(buffer, 64));
    }

    public static void handle(ClearLootEntriesPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;

            // The profile name is passed as received, up to 64 characters, with no trimming or
            // default.
            boolean success = CyteTiaMod.PROFILES.clearLootEntries(message.profile(), player);
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(success, success ? "All loot entries deleted" : "Failed to delete loot entries"));
            // The snapshot is broadcast even when the deletion failed, so clients resynchronise
            // either way.
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        contextSupplier.get().setPacketHandled(true);
    }
}
