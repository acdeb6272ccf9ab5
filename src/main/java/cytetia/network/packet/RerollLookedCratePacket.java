/*
 * Rerolls the marked container that the sending editor is looking at. CrateManager.targetContainer
 * finds the target and CrateManager.reroll does the work. The sender gets a success or failure
 * message, and every player gets a new snapshot.
 */
package cytetia.network.packet;

import cytetia.crate.CrateManager;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RerollLookedCratePacket {

    public void encode(FriendlyByteBuf buf) {
    }

    public static RerollLookedCratePacket decode(FriendlyByteBuf buf) {
        return new RerollLookedCratePacket();
    }

    public static void handle(RerollLookedCratePacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;
            var target = CrateManager.targetContainer(player);
            // The && short-circuits, so reroll is called only when a target was found. A missing
            // target and a failed reroll give the same "Look at a marked container" message.
            boolean success = target.isPresent() && CrateManager.reroll(player.m_284548_(), target.get(), player);
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(success, success ? "Looked crate rerolled" : "Look at a marked container"));
            // The snapshot is broadcast even on failure, unlike in UnmarkLookedCratePacket.
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        context.get().setPacketHandled(true);
    }
}
