/*
 * Removes the crate mark from the container that the sending editor is looking at.
 * CrateManager.targetContainer finds the target and CrateManager.unmark clears it. The sender gets
 * an OperationResultPacket in every case after the editor check.
 */
package cytetia.network.packet;

import cytetia.crate.CrateManager;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class UnmarkLookedCratePacket {

    public void encode(FriendlyByteBuf buf) {
    }

    public static UnmarkLookedCratePacket decode(FriendlyByteBuf buf) {
        return new UnmarkLookedCratePacket();
    }

    public static void handle(UnmarkLookedCratePacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;
            var target = CrateManager.targetContainer(player);
            // unmark runs only when a target exists. A missing target and a failed unmark both
            // report "Look at a marked container".
            boolean success = target.isPresent() && CrateManager.unmark(player.m_284548_(), target.get(), player);
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(success, success ? "Looked crate unmarked" : "Look at a marked container"));
            // Unlike the reroll handler, this one broadcasts the snapshot only when the unmark
            // succeeded.
            if (success) {
                CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
            }
        });
        context.get().setPacketHandled(true);
    }
}
