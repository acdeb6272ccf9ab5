/*
 * Client-to-server request that asks the profile loader to link TACZ ammo automatically for the
 * entry at a given index in a named profile. On the server thread, handle passes the profile and
 * index to autoLinkTaczAmmo, replies with the returned success and message, and broadcasts a
 * snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.config.LootProfileLoader;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record AutoLinkTaczAmmoPacket(String profile, int index) {
    public void encode(FriendlyByteBuf buffer) {
        PacketJson.writeString(buffer, profile);
        buffer.writeInt(index);
    }

    public static AutoLinkTaczAmmoPacket decode(FriendlyByteBuf buffer) {
        // Fields are read in encode's order: the profile string, capped at 64 characters, then the
        // int index.
        return new AutoLinkTaczAmmoPacket(PacketJson.readString(buffer, 64), buffer.readInt());
    }

    public static void handle(AutoLinkTaczAmmoPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;

            // The index is passed on unchecked; any range handling and the failure message come
            // from autoLinkTaczAmmo's EditResult.
            LootProfileLoader.EditResult result = CyteTiaMod.PROFILES.autoLinkTaczAmmo(message.profile(), message.index(), player);
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(result.success(), result.message()));
            // The snapshot is broadcast even when the edit failed.
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        contextSupplier.get().setPacketHandled(true);
    }
}
