/*
 * Sends the loot-editor presence list to the client, each entry a player id, player name and
 * profile string of at most 64 characters, and passes it to receiveLootEditorPresence.
 */
package cytetia.network.packet;

import cytetia.client.ClientPacketHandlers;
import cytetia.gui_data.LootEditorPresenceDto;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record LootEditorPresenceSnapshotPacket(List<LootEditorPresenceDto> editors) {
    /**
     * Bound shared by both directions: encode sends at most this many entries and decode rejects
     * larger counts.
     */
    private static final int MAX_EDITORS = 64;

    public LootEditorPresenceSnapshotPacket(List<LootEditorPresenceDto> editors) {
        // A null list becomes empty and any other is copied into an unmodifiable list, so encode
        // never sees null and later edits to the caller's list don't show through; List.copyOf
        // throws on null elements.
        this.editors = editors == null ? List.of() : List.copyOf(editors);
    }

    public void encode(FriendlyByteBuf buf) {
        // Extra entries are dropped: with 70 editors, count is min(70, 64) = 64 and only the first
        // 64 are written.
        int count = Math.min(this.editors.size(), MAX_EDITORS);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            LootEditorPresenceDto editor = this.editors.get(i);
            buf.m_130072_(editor.playerId(), 64);
            buf.m_130072_(editor.playerName(), 64);
            buf.m_130072_(editor.profile(), 64);
        }
    }

    public static LootEditorPresenceSnapshotPacket decode(FriendlyByteBuf buf) {
        int count = PacketJson.checkedCount(buf.m_130242_(), MAX_EDITORS);
        List<LootEditorPresenceDto> editors = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            editors.add(new LootEditorPresenceDto(
                    buf.m_130136_(64),
                    buf.m_130136_(64),
                    buf.m_130136_(64)
            ));
        }
        return new LootEditorPresenceSnapshotPacket(editors);
    }

    public static void handle(LootEditorPresenceSnapshotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandlers.receiveLootEditorPresence(msg.editors())));
        ctx.get().setPacketHandled(true);
    }
}
