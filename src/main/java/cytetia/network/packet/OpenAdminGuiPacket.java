/*
 * Tells the client to open the admin GUI on an initial tab, whose name is read back with a
 * 64-character cap.
 */
package cytetia.network.packet;

import cytetia.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenAdminGuiPacket(String initialTab) {
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, initialTab);
    }

    public static OpenAdminGuiPacket decode(FriendlyByteBuf buf) {
        return new OpenAdminGuiPacket(PacketJson.readString(buf, 64));
    }

    public static void handle(OpenAdminGuiPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Only the client dist runs the handler; on a dedicated server the queued task does
        // nothing.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandlers.openAdminGui(msg.initialTab())));
        ctx.get().setPacketHandled(true);
    }
}
