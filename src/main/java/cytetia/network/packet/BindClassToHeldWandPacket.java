/*
 * Client-to-server request that writes a loot class into the NBT of the stack returned by
 * player.m_21205_(). This happens only when that stack is the crate marker wand or the crate
 * preset wand and the class is valid. On success it records one ChangeAuthor entry in the change
 * log. The sender gets a result message, but no snapshot is broadcast, since only the wand stack
 * changes.
 */
package cytetia.network.packet;

import cytetia.history.ChangeAuthor;
import cytetia.history.ChangeLogManager;
import cytetia.loot.LootItemClassifier;
import cytetia.network.CyteTiaNetwork;
import cytetia.registry.ModItems;
import cytetia.wand.WandNbt;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record BindClassToHeldWandPacket(String tier) {
    public void encode(FriendlyByteBuf buffer) {
        PacketJson.writeString(buffer, tier);
    }

    public static BindClassToHeldWandPacket decode(FriendlyByteBuf buffer) {
        return new BindClassToHeldWandPacket(PacketJson.readString(buffer, 64));
    }

    public static void handle(BindClassToHeldWandPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;

            ItemStack stack = player.m_21205_();
            String tier = normalizeTier(packet.tier());
            // Either wand type accepts a class binding, unlike the preset binding, which needs the
            // preset wand.
            boolean holdingChestWand = stack.m_150930_(ModItems.CRATE_MARKER_WAND.get()) || stack.m_150930_(ModItems.CRATE_PRESET_WAND.get());
            // "random" is accepted in addition to LootItemClassifier.CRATE_MODES; a blank tier has
            // already become "common".
            boolean validClass = "random".equals(tier) || LootItemClassifier.CRATE_MODES.contains(tier);
            boolean changed = holdingChestWand && validClass;
            if (changed) {
                // One ChangeAuthor instance is passed both to the NBT write and to the change log,
                // so both carry the same actor and description.
                ChangeAuthor author = ChangeAuthor.of(player, "BIND_CLASS_TO_WAND", "wand", tier, "Bound class " + tier + " to held wand");
                WandNbt.bindClass(stack, tier, author);
                player.m_150109_().m_6596_();
                ChangeLogManager.record(author);
            }
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(changed, changed ? "Wand class: " + tier : "Hold a BR crate wand and choose a valid class"));
        });
        contextSupplier.get().setPacketHandled(true);
    }

    /**
     * Null or blank input becomes "common"; otherwise the value is trimmed and lower-cased with
     * Locale.ROOT, so "Random" matches the "random" check.
     */
    private static String normalizeTier(String tier) {
        String value = tier == null ? "" : tier.trim().toLowerCase(Locale.ROOT);
        return value.isBlank() ? "common" : value;
    }
}
