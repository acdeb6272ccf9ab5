/*
 * Sends the GUI state to the client as one Gson JSON string, capped at MAX_JSON characters each
 * way, and hands the decoded GuiSnapshot to receiveSnapshot.
 */
package cytetia.network.packet;

import cytetia.client.ClientPacketHandlers;
import cytetia.gui_data.GuiSnapshot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record GuiSnapshotPacket(GuiSnapshot snapshot) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(PacketJson.GSON.toJson(snapshot), PacketJson.MAX_JSON);
    }

    public static GuiSnapshotPacket decode(FriendlyByteBuf buf) {
        return new GuiSnapshotPacket(PacketJson.GSON.fromJson(buf.m_130136_(PacketJson.MAX_JSON), GuiSnapshot.class));
    }

    public static void handle(GuiSnapshotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // unsafeRunWhenOn runs the inner supplier only on the client dist, so ClientPacketHandlers
        // is reached only there.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandlers.receiveSnapshot(msg.snapshot())));
        ctx.get().setPacketHandled(true);
    }
}
