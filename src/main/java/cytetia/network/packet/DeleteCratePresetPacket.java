/*
 * Asks the server to delete a crate preset by id, read back with a 64-character cap. Only senders
 * passing requireEditor reach PRESETS.deletePreset; the sender gets a success or failure message
 * and all players then receive a new snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record DeleteCratePresetPacket(String id) {
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, id);
    }

    public static DeleteCratePresetPacket decode(FriendlyByteBuf buf) {
        return new DeleteCratePresetPacket(PacketJson.readString(buf, 64));
    }

    public static void handle(DeleteCratePresetPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || !CyteTiaNetwork.requireEditor(sender)) {
                return;
            }
            boolean ok = CyteTiaMod.PRESETS.deletePreset(msg.id(), sender);
            CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(ok, ok ? "Preset deleted" : "Failed to delete preset"));
            CyteTiaNetwork.sendSnapshotToAll(sender.f_8924_);
        });
        // Set outside the queued lambda, so the packet counts as handled even when the guard later
        // returns early.
        ctx.get().setPacketHandled(true);
    }
}
