/*
 * Tells the server whether the sender is editing a loot profile and which one, so
 * LootEditorPresenceManager can track it. No reply packet is sent.
 */
package cytetia.network.packet;

import cytetia.collaboration.LootEditorPresenceManager;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record UpdateLootEditorPresencePacket(boolean editing, String profile) {

    public void encode(FriendlyByteBuf buf) {
        // The boolean goes first and the profile string second, and decode reads them in that
        // order.
        buf.writeBoolean(editing);
        PacketJson.writeString(buf, profile);
    }

    public static UpdateLootEditorPresencePacket decode(FriendlyByteBuf buf) {
        return new UpdateLootEditorPresencePacket(buf.readBoolean(), PacketJson.readString(buf, 64));
    }

    public static void handle(UpdateLootEditorPresencePacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            // This handler is gated by allowEditorHeartbeat, not by the null check and
            // requireEditor pair that the other handlers use.
            if (CyteTiaNetwork.allowEditorHeartbeat(player)) {
                LootEditorPresenceManager.update(player, message.editing(), message.profile());
            }
        });
        context.get().setPacketHandled(true);
    }
}
