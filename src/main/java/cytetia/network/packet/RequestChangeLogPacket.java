/*
 * An empty request from an editor for recent change-log lines, which the server answers with a
 * ChangeLogResultPacket built from ChangeLogManager.readRecent(120). The packet carries no data,
 * so encode writes nothing and decode returns a new instance.
 */
package cytetia.network.packet;

import cytetia.history.ChangeLogManager;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestChangeLogPacket {

    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestChangeLogPacket decode(FriendlyByteBuf buf) {
        return new RequestChangeLogPacket();
    }

    public static void handle(RequestChangeLogPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            // A null sender leaves no server player to answer, so the work stops here.
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;
            CyteTiaNetwork.sendToPlayer(player, new ChangeLogResultPacket(ChangeLogManager.readRecent(120)));
        });
        // This runs right away rather than inside the queued lambda, so the packet is marked
        // handled before the queued work runs.
        context.get().setPacketHandled(true);
    }
}
