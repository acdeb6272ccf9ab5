/*
 * Saves an edited loot entry, identified by profile name and index, from the editor GUI. The nine
 * record fields travel in a fixed order. The handler checks the sender and passes all nine to
 * PROFILES.updateLootEntry, then replies with the outcome and broadcasts a new snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record UpdateLootEntryPacket(String profile, int index, String rarity, String group, int weight, int min, int max, int maxPerCrate, String linkedGroups) {

    /**
     * The write order here must match the read order in decode, so adding or moving a field means
     * changing both.
     */
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, profile);
        buf.writeInt(index);
        PacketJson.writeString(buf, rarity);
        PacketJson.writeString(buf, group);
        buf.writeInt(weight);
        buf.writeInt(min);
        buf.writeInt(max);
        buf.writeInt(maxPerCrate);
        PacketJson.writeString(buf, linkedGroups);
    }

    public static UpdateLootEntryPacket decode(FriendlyByteBuf buf) {
        // linkedGroups is read with 512 as its second argument, while the other strings use 64.
        return new UpdateLootEntryPacket(
                PacketJson.readString(buf, 64),
                buf.readInt(),
                PacketJson.readString(buf, 64),
                PacketJson.readString(buf, 64),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                PacketJson.readString(buf, 512)
        );
    }

    public static void handle(UpdateLootEntryPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;
            // weight, min, max and maxPerCrate are passed on as received, and this handler does no
            // range checks of its own.
            boolean success = CyteTiaMod.PROFILES.updateLootEntry(message.profile(), message.index(), message.rarity(), message.group(), message.weight(), message.min(), message.max(), message.maxPerCrate(), message.linkedGroups(), player);
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(success, success ? "Loot entry saved" : "Failed to save loot entry"));
            // The snapshot is broadcast even when the save failed.
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        context.get().setPacketHandled(true);
    }
}
