/*
 * Client-to-server request that applies a stored crate preset, looked up by id in
 * CyteTiaMod.PRESETS, to the container found by CrateManager.targetContainer. Nothing changes
 * unless both the preset and the target are found. The sender gets a result message either way,
 * and the snapshot goes to everyone only after a successful apply.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.crate.CrateManager;
import cytetia.network.CyteTiaNetwork;
import cytetia.preset.CratePreset;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ApplyPresetToLookedContainerPacket(String presetId) {
    public void encode(FriendlyByteBuf buffer) {
        PacketJson.writeString(buffer, presetId);
    }

    public static ApplyPresetToLookedContainerPacket decode(FriendlyByteBuf buffer) {
        return new ApplyPresetToLookedContainerPacket(PacketJson.readString(buffer, 64));
    }

    public static void handle(ApplyPresetToLookedContainerPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;

            // The preset id is used exactly as received, with no trimming or case change, so it
            // must match the stored id.
            Optional<CratePreset> preset = CyteTiaMod.PRESETS.get(packet.presetId());
            Optional<BlockPos> target = CrateManager.targetContainer(player);
            // Both lookups run before the check, so the target is resolved even when the preset id
            // is unknown.
            boolean applied = preset.isPresent() && target.isPresent();
            if (applied) {
                CrateManager.applyPreset(player.m_284548_(), target.get(), preset.get(), player);
            }
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(applied, applied ? "Preset applied to looked crate" : "Look at a container and choose a valid preset"));
            // The broadcast is skipped on failure because no state changed.
            if (applied) CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        contextSupplier.get().setPacketHandled(true);
    }
}
