/*
 * Client-to-server request that binds a preset, looked up by id in CyteTiaMod.PRESETS, into the
 * NBT of the stack returned by player.m_21205_(). Binding needs that stack to be the crate preset
 * wand and the id to resolve. On success the change is recorded in the change log, and in every
 * case the sender gets a result message and all players get a snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.history.ChangeAuthor;
import cytetia.history.ChangeLogManager;
import cytetia.network.CyteTiaNetwork;
import cytetia.preset.CratePreset;
import cytetia.registry.ModItems;
import cytetia.wand.WandNbt;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record BindPresetToHeldWandPacket(String presetId) {
    public void encode(FriendlyByteBuf buffer) {
        PacketJson.writeString(buffer, presetId);
    }

    public static BindPresetToHeldWandPacket decode(FriendlyByteBuf buffer) {
        return new BindPresetToHeldWandPacket(PacketJson.readString(buffer, 64));
    }

    public static void handle(BindPresetToHeldWandPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;

            ItemStack stack = player.m_21205_();
            Optional<CratePreset> preset = CyteTiaMod.PRESETS.get(packet.presetId());
            // Only the preset wand qualifies here; holding the marker wand fails even with a valid
            // preset.
            boolean changed = stack.m_150930_(ModItems.CRATE_PRESET_WAND.get()) && preset.isPresent();
            if (changed) {
                // The change is logged under the "UPDATE_PRESET" action with the raw preset id as
                // its target.
                ChangeAuthor author = ChangeAuthor.of(player, "UPDATE_PRESET", "wand", packet.presetId(), "Bound preset " + packet.presetId() + " to held wand");
                WandNbt.bind(stack, preset.get(), author);
                ChangeLogManager.record(author);
            }
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(changed, changed ? "Wand bound" : "Hold a preset wand and choose a valid preset"));
            // Unlike the class and container packets, the snapshot is broadcast even when nothing
            // was bound.
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        contextSupplier.get().setPacketHandled(true);
    }
}
