/*
 * Asks the server to delete several loot entries of one profile at once. The list travels as a
 * count followed by each index, and decode reads that same shape in order. Only editors are
 * served; the result goes to the sender and a snapshot to all.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.network.CyteTiaNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record DeleteLootEntriesPacket(String profile, List<Integer> indices) {
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, profile);
        buf.m_130130_(indices.size());
        for (Integer index : indices) {
            // A null index is sent as -1, so the receiver sees -1 rather than null in the list.
            buf.m_130130_(index == null ? -1 : index);
        }
    }

    public static DeleteLootEntriesPacket decode(FriendlyByteBuf buf) {
        String profile = PacketJson.readString(buf, 64);
        // A count below 0 or above 512 throws DecoderException before the list is sized, so a bad
        // count never drives the allocation.
        int len = PacketJson.checkedCount(buf.m_130242_(), 512);
        List<Integer> indices = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            indices.add(buf.m_130242_());
        }
        return new DeleteLootEntriesPacket(profile, indices);
    }

    public static void handle(DeleteLootEntriesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || !CyteTiaNetwork.requireEditor(sender)) {
                return;
            }
            boolean ok = CyteTiaMod.PROFILES.deleteLootEntries(msg.profile(), msg.indices(), sender);
            CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(ok,
                    ok ? "Loot entries deleted" : "Failed to delete loot entries"));
            CyteTiaNetwork.sendSnapshotToAll(sender.f_8924_);
        });
        ctx.get().setPacketHandled(true);
    }
}
