/*
 * Carries a preview result from the server back to the client as one JSON string. encode and
 * decode both go through PacketJson.GSON with the same MAX_JSON cap, and handle passes the decoded
 * PreviewDto to ClientPacketHandlers.receivePreview, on the client only.
 */
package cytetia.network.packet;

import cytetia.client.ClientPacketHandlers;
import cytetia.gui_data.PreviewDto;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PreviewResultPacket(PreviewDto result) {

    public void encode(FriendlyByteBuf buf) {
        // The JSON form of the result is written with a length cap of MAX_JSON, which decode must
        // match.
        buf.m_130072_(PacketJson.GSON.toJson(result), PacketJson.MAX_JSON);
    }

    public static PreviewResultPacket decode(FriendlyByteBuf buf) {
        // Gson rebuilds a PreviewDto from the JSON text, so the fields that toJson wrote in encode
        // decide what arrives.
        return new PreviewResultPacket(PacketJson.GSON.fromJson(buf.m_130136_(PacketJson.MAX_JSON), PreviewDto.class));
    }

    public static void handle(PreviewResultPacket message, Supplier<NetworkEvent.Context> context) {
        // enqueueWork moves the call onto the main thread, and the DistExecutor wrapper keeps the
        // client handler from running on a dedicated server.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.receivePreview(message.result())));
        context.get().setPacketHandled(true);
    }
}
