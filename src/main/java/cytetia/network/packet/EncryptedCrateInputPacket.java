/*
 * Forwards one of four actions, 0 to 3, for a crate container id from the client to
 * CrateOpeningManager.submitEncryptedInput.
 */
package cytetia.network.packet;

import cytetia.opening.CrateOpeningManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record EncryptedCrateInputPacket(int containerId, int action) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(containerId);
        buf.writeByte(action);
    }

    public static EncryptedCrateInputPacket decode(FriendlyByteBuf buf) {
        return new EncryptedCrateInputPacket(buf.m_130242_(), buf.readByte());
    }

    public static void handle(EncryptedCrateInputPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // There is no requireEditor call here; the action must lie in 0..3 instead. readByte
            // is signed, so a value written as 200 comes back as -56 and is dropped.
            if (sender == null || msg.action() < 0 || msg.action() > 3) {
                return;
            }
            CrateOpeningManager.submitEncryptedInput(sender, msg.containerId(), msg.action());
        });
        ctx.get().setPacketHandled(true);
    }
}
