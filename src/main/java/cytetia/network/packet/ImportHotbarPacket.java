/*
 * Lets an editor append the stacks in their first nine inventory slots to the "default" loot
 * profile under a chosen rarity. Only the rarity travels over the network; the stacks are read on
 * the server from the sender's own inventory.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.config.LootProfileLoader;
import cytetia.network.CyteTiaNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record ImportHotbarPacket(String rarity) {
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, rarity);
    }

    public static ImportHotbarPacket decode(FriendlyByteBuf buf) {
        return new ImportHotbarPacket(PacketJson.readString(buf, 64));
    }

    public static void handle(ImportHotbarPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || !CyteTiaNetwork.requireEditor(sender)) {
                return;
            }
            List<ItemStack> items = new ArrayList<>();
            // Walks slots 0 to 8; a stack is kept only when m_41619_ is false, and the list holds
            // what m_41777_ returns.
            for (int i = 0; i < 9; i++) {
                ItemStack s = sender.m_150109_().m_8020_(i);
                if (!s.m_41619_()) {
                    items.add(s.m_41777_());
                }
            }
            // The profile is fixed to "default" with the tag "IMPORT_HOTBAR"; the EditResult's
            // success flag and message are relayed unchanged to the sender.
            LootProfileLoader.EditResult result =
                    CyteTiaMod.PROFILES.appendStacks("default", items, msg.rarity(), sender, "IMPORT_HOTBAR");
            CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(result.success(), result.message()));
            CyteTiaNetwork.sendSnapshotToAll(sender.f_8924_);
        });
        ctx.get().setPacketHandled(true);
    }
}
