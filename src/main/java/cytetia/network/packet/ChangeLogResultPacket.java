/*
 * Carries change-log entries from the server to the client as one JSON string, serialised with
 * PacketJson.GSON. On the client thread, handle converts each ChangeLogEntry to a
 * ChangeLogEntryDto and hands the list to ClientPacketHandlers.receiveChangeLog.
 */
package cytetia.network.packet;

import cytetia.client.ClientPacketHandlers;
import cytetia.gui_data.ChangeLogEntryDto;
import cytetia.history.ChangeLogEntry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client packet carrying change-log entries as a single JSON string of at most MAX_JSON
 * characters on both the write and read sides.
 */
public record ChangeLogResultPacket(List<ChangeLogEntry> entries) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(PacketJson.GSON.toJson(entries), PacketJson.MAX_JSON);
    }

    public static ChangeLogResultPacket decode(FriendlyByteBuf buffer) {
        // Gson reads a JSON array into ChangeLogEntry[], and List.of wraps it in an unmodifiable
        // list.
        ChangeLogEntry[] entries = PacketJson.GSON.fromJson(buffer.m_130136_(PacketJson.MAX_JSON), ChangeLogEntry[].class);
        return new ChangeLogResultPacket(List.of(entries));
    }

    public static void handle(ChangeLogResultPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        // DistExecutor runs the update only on the client dist, so a dedicated server never loads
        // ClientPacketHandlers.
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ChangeLogResultPacket.clientChangeLogUpdate(packet)));
        contextSupplier.get().setPacketHandled(true);
    }

    /**
     * Returns a Runnable instead of running the update directly, which is the form
     * DistExecutor.unsafeRunWhenOn needs.
     */
    private static Runnable clientChangeLogUpdate(ChangeLogResultPacket packet) {
        return () -> ClientPacketHandlers.receiveChangeLog(packet.entries().stream().map(ChangeLogEntryDto::from).toList());
    }
}
