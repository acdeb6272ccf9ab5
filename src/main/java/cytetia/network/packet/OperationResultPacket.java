/*
 * Server-to-client reply to editor requests, carrying a success flag and a message that the client
 * receives through receiveOperationResult.
 */
package cytetia.network.packet;

import cytetia.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OperationResultPacket(boolean success, String message) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(success);
        PacketJson.writeString(buf, message);
    }

    public static OperationResultPacket decode(FriendlyByteBuf buf) {
        // Read in write order: the boolean first, then the message capped at MAX_STRING, 512
        // characters.
        return new OperationResultPacket(buf.readBoolean(), PacketJson.readString(buf, PacketJson.MAX_STRING));
    }

    public static void handle(OperationResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandlers.receiveOperationResult(msg.success(), msg.message())));
        ctx.get().setPacketHandled(true);
    }
}
