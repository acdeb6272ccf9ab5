/*
 * Client-to-server request that adds the stack returned by player.m_21205_() to a named loot
 * profile, with a rarity, group and weight. encode and decode must keep the same field order.
 * handle does the edit on the server thread, then reloads the profiles, replies with an
 * OperationResultPacket and broadcasts a fresh snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record AddHeldItemToProfilePacket(String profile, String rarity, String group, int weight) {
    public void encode(FriendlyByteBuf buffer) {
        PacketJson.writeString(buffer, profile);
        PacketJson.writeString(buffer, rarity);
        PacketJson.writeString(buffer, group);
        buffer.writeInt(weight);
    }

    public static AddHeldItemToProfilePacket decode(FriendlyByteBuf buffer) {
        // Each string is read with a 64-character limit in the order encode wrote them, then the
        // int weight.
        return new AddHeldItemToProfilePacket(PacketJson.readString(buffer, 64), PacketJson.readString(buffer, 64),
                PacketJson.readString(buffer, 64), buffer.readInt());
    }

    public static void handle(AddHeldItemToProfilePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            // getSender is null when no server player sent the packet, so there is no one to act
            // for or reply to.
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;

            boolean success = CyteTiaMod.PROFILES.appendHandEntry(message.profile(), player.m_21205_(), message.rarity(), message.group(), message.weight(), player);
            // The reload runs whether or not the append succeeded, so the snapshot sent below
            // reflects the reloaded profiles.
            CyteTiaMod.PROFILES.reload();
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(success, success ? "Added held item" : "Failed to add held item"));
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        contextSupplier.get().setPacketHandled(true);
    }
}
