/*
 * An empty request from an editor for the current GUI state. On the main thread the server checks
 * the sender and collects a GuiSnapshot from player.f_8924_ and the player. It then sends the
 * snapshot back in a GuiSnapshotPacket to that player only.
 */
package cytetia.network.packet;

import cytetia.gui_data.GuiSnapshot;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestGuiSnapshotPacket {

    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestGuiSnapshotPacket decode(FriendlyByteBuf buf) {
        return new RequestGuiSnapshotPacket();
    }

    public static void handle(RequestGuiSnapshotPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;
            // A sender for whom requireEditor returns false gets no reply from this handler.
            if (!CyteTiaNetwork.requireEditor(player)) return;
            CyteTiaNetwork.sendToPlayer(player, new GuiSnapshotPacket(GuiSnapshot.collect(player.f_8924_, player)));
        });
        context.get().setPacketHandled(true);
    }
}
