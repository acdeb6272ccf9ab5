/*
 * Asks the server to duplicate one loot entry of a profile, chosen by its int index. The wire
 * shape is a profile string then an int, decoded in the same order with a 64-character profile
 * cap. Only editors are served; the outcome goes back to the sender and a new snapshot to all.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record DuplicateLootEntryPacket(String profile, int index) {
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, profile);
        buf.writeInt(index);
    }

    public static DuplicateLootEntryPacket decode(FriendlyByteBuf buf) {
        return new DuplicateLootEntryPacket(PacketJson.readString(buf, 64), buf.readInt());
    }

    public static void handle(DuplicateLootEntryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || !CyteTiaNetwork.requireEditor(sender)) {
                return;
            }
            boolean ok = CyteTiaMod.PROFILES.duplicateLootEntry(msg.profile(), msg.index(), sender);
            CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(ok,
                    ok ? "Loot entry duplicated" : "Failed to duplicate loot entry"));
            // Broadcast after the reply whatever ok is.
            CyteTiaNetwork.sendSnapshotToAll(sender.f_8924_);
        });
        ctx.get().setPacketHandled(true);
    }
}
