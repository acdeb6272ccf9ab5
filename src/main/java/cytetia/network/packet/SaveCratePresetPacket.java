/*
 * Creates or updates a crate preset from seven strings sent by an editor. The handler builds a
 * CratePreset, sets its description and icon, and switches it to simple mode when the tier is
 * "simple". It saves the preset through PRESETS.savePreset with the "UPDATE_PRESET" tag, replies
 * with the outcome and broadcasts a new snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.loot.SimpleLootSettings;
import cytetia.network.CyteTiaNetwork;
import cytetia.preset.CratePreset;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SaveCratePresetPacket(String id, String displayName, String profile, String tier, String color, String description, String icon) {

    /**
     * All seven strings are written in the record's component order, which decode must follow.
     */
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, id);
        PacketJson.writeString(buf, displayName);
        PacketJson.writeString(buf, profile);
        PacketJson.writeString(buf, tier);
        PacketJson.writeString(buf, color);
        PacketJson.writeString(buf, description);
        PacketJson.writeString(buf, icon);
    }

    public static SaveCratePresetPacket decode(FriendlyByteBuf buf) {
        // Each readString call gets its own second argument: 64 for id, profile, tier and icon,
        // 128 for displayName, 16 for color and 256 for description.
        return new SaveCratePresetPacket(
                PacketJson.readString(buf, 64),
                PacketJson.readString(buf, 128),
                PacketJson.readString(buf, 64),
                PacketJson.readString(buf, 64),
                PacketJson.readString(buf, 16),
                PacketJson.readString(buf, 256),
                PacketJson.readString(buf, 64)
        );
    }

    public static void handle(SaveCratePresetPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;
            CratePreset preset = new CratePreset(message.id(), message.displayName(), message.profile(), message.tier(), message.color());
            preset.setDescription(message.description());
            preset.setIcon(message.icon());
            // The check ignores case, so "Simple" or "SIMPLE" also switch on simple mode with
            // SimpleLootSettings.defaults(). The tier string itself stays as sent.
            if ("simple".equalsIgnoreCase(message.tier())) {
                preset.setMode("simple");
                preset.setSimpleSettings(SimpleLootSettings.defaults());
            }
            // The same "UPDATE_PRESET" tag is passed whether the id is new or already exists.
            boolean success = CyteTiaMod.PRESETS.savePreset(preset, player, "UPDATE_PRESET");
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(success, success ? "Preset saved" : "Failed to save preset"));
            // The snapshot is sent whether or not the save succeeded.
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        context.get().setPacketHandled(true);
    }
}
