/*
 * Asks the server to overwrite one loot entry of a named profile with the value player.m_21205_()
 * returns for the sender. The handler checks the sender and editor rights, then calls
 * PROFILES.replaceLootEntryWithHeld. It replies with an OperationResultPacket and then broadcasts
 * a fresh snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ReplaceLootEntryWithHeldPacket(String profile, int index) {

    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, profile);
        buf.writeInt(index);
    }

    public static ReplaceLootEntryWithHeldPacket decode(FriendlyByteBuf buf) {
        // Fields are read in the order encode writes them: the profile string first, then the int
        // index.
        return new ReplaceLootEntryWithHeldPacket(PacketJson.readString(buf, 64), buf.readInt());
    }

    public static void handle(ReplaceLootEntryWithHeldPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;
            boolean success = CyteTiaMod.PROFILES.replaceLootEntryWithHeld(message.profile(), message.index(), player.m_21205_(), player);
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(success, success ? "Loot entry replaced with held item" : "Failed to replace loot entry"));
            // The snapshot goes to every player even when the replace failed.
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        context.get().setPacketHandled(true);
    }
}
