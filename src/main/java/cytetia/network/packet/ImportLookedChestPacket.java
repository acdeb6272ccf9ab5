/*
 * Lets an editor append the contents of the container block they aim at to the "default" loot
 * profile under a chosen rarity. The server finds the target with CrateManager.targetContainer,
 * fetches the block entity there and walks its slots, so only the rarity comes from the client.
 * Each failed step answers the sender with its own message and returns before any profile change
 * or snapshot broadcast.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.config.LootProfileLoader;
import cytetia.crate.CrateManager;
import cytetia.network.CyteTiaNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record ImportLookedChestPacket(String rarity) {
    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, rarity);
    }

    public static ImportLookedChestPacket decode(FriendlyByteBuf buf) {
        return new ImportLookedChestPacket(PacketJson.readString(buf, 64));
    }

    public static void handle(ImportLookedChestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || !CyteTiaNetwork.requireEditor(sender)) {
                return;
            }
            // An empty Optional means no target was found, so the player is told to look at a
            // chest or barrel.
            Optional<BlockPos> target = CrateManager.targetContainer(sender);
            if (target.isEmpty()) {
                CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(false, "Look at a chest/barrel to import"));
                return;
            }
            var be = sender.m_284548_().m_7702_(target.get());
            // A block entity that is not a Container, or null, fails this pattern match, since
            // null is never an instance.
            if (!(be instanceof Container container)) {
                CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(false, "Target is not an inventory"));
                return;
            }
            List<ItemStack> items = new ArrayList<>();
            // Reads every slot from 0 up to m_6643_, keeping stacks by the same m_41619_ and
            // m_41777_ rule as the hotbar import.
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack s = container.m_8020_(i);
                if (!s.m_41619_()) {
                    items.add(s.m_41777_());
                }
            }
            LootProfileLoader.EditResult result =
                    CyteTiaMod.PROFILES.appendStacks("default", items, msg.rarity(), sender, "IMPORT_CHEST");
            CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(result.success(), result.message()));
            CyteTiaNetwork.sendSnapshotToAll(sender.f_8924_);
        });
        ctx.get().setPacketHandled(true);
    }
}
