/*
 * Asks the server to clear the linked ammo/groups of one loot entry, named by profile and index.
 * The handler runs as queued work, drops requests from a missing sender or one failing
 * requireEditor, reports the result to the sender, then rebroadcasts the snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ClearLootEntryLinksPacket(String profile, int index) {
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, profile);
        buf.writeInt(index);
    }

    public static ClearLootEntryLinksPacket decode(FriendlyByteBuf buf) {
        return new ClearLootEntryLinksPacket(PacketJson.readString(buf, 64), buf.readInt());
    }

    public static void handle(ClearLootEntryLinksPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || !CyteTiaNetwork.requireEditor(sender)) {
                return;
            }
            boolean ok = CyteTiaMod.PROFILES.clearLootEntryLinks(msg.profile(), msg.index(), sender);
            CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(ok,
                    ok ? "Linked ammo/groups cleared" : "Failed to clear links"));
            // Sent whether ok is true or false, so every client resyncs after any attempt.
            CyteTiaNetwork.sendSnapshotToAll(sender.f_8924_);
        });
        ctx.get().setPacketHandled(true);
    }
}
