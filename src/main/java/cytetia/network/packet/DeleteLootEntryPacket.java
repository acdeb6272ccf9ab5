/*
 * Asks the server to delete one loot entry, named by profile and int index, from PROFILES. encode
 * writes the profile then the int, and decode reads them in that order. Only editors are served;
 * the sender gets the outcome and every client a fresh snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record DeleteLootEntryPacket(String profile, int index) {
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, profile);
        buf.writeInt(index);
    }

    public static DeleteLootEntryPacket decode(FriendlyByteBuf buf) {
        return new DeleteLootEntryPacket(PacketJson.readString(buf, 64), buf.readInt());
    }

    public static void handle(DeleteLootEntryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || !CyteTiaNetwork.requireEditor(sender)) {
                return;
            }
            // The packet does no bounds check on index; the boolean from deleteLootEntry alone
            // picks the message.
            boolean ok = CyteTiaMod.PROFILES.deleteLootEntry(msg.profile(), msg.index(), sender);
            CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(ok,
                    ok ? "Loot entry deleted" : "Failed to delete loot entry"));
            CyteTiaNetwork.sendSnapshotToAll(sender.f_8924_);
        });
        ctx.get().setPacketHandled(true);
    }
}
