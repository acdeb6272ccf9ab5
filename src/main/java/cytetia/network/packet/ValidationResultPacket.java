/*
 * Carries a validation result from the server to the client as one JSON string, in the same way as
 * PreviewResultPacket. handle passes the decoded ValidationDto to
 * ClientPacketHandlers.receiveValidation, on the client only.
 */
package cytetia.network.packet;

import cytetia.client.ClientPacketHandlers;
import cytetia.gui_data.ValidationDto;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ValidationResultPacket(ValidationDto result) {

    public void encode(FriendlyByteBuf buf) {
        // The JSON length cap of MAX_JSON must match the cap in decode.
        buf.m_130072_(PacketJson.GSON.toJson(result), PacketJson.MAX_JSON);
    }

    public static ValidationResultPacket decode(FriendlyByteBuf buf) {
        // Gson rebuilds the ValidationDto from the text, so its fields must match what toJson
        // wrote in encode.
        return new ValidationResultPacket(PacketJson.GSON.fromJson(buf.m_130136_(PacketJson.MAX_JSON), ValidationDto.class));
    }

    public static void handle(ValidationResultPacket message, Supplier<NetworkEvent.Context> context) {
        // The handler runs on the main thread through enqueueWork and does nothing on a dedicated
        // server.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.receiveValidation(message.result())));
        context.get().setPacketHandled(true);
    }
}
