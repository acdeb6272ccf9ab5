/*
 * Client-to-server request carrying up to 256 encoded item specs and a rarity. Each spec holds an
 * item id and optional SNBT. On the server thread, handle turns each spec into an ItemStack and
 * skips any it cannot build or that the TACZ checks reject. It appends the rest to the "default"
 * profile, replies with the edit result and broadcasts a snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.config.LootProfileLoader;
import cytetia.integration.TaczIntegrationService;
import cytetia.network.CyteTiaNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public record AddRegistryItemsPacket(String rarity, List<String> itemIds) {
    public void encode(FriendlyByteBuf buffer) {
        PacketJson.writeString(buffer, rarity);
        // The count written and the stream limit both stop at 256, so decode's checkedCount with
        // the same bound accepts what encode produces; ids past 256 are dropped.
        buffer.writeInt(Math.min(256, itemIds.size()));
        itemIds.stream().limit(256L).forEach(itemId -> PacketJson.writeString(buffer, itemId));
    }

    public static AddRegistryItemsPacket decode(FriendlyByteBuf buffer) {
        String rarity = PacketJson.readString(buffer, 64);
        int count = PacketJson.checkedCount(buffer.readInt(), 256);
        List<String> itemIds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each entry may carry SNBT after the id, so it gets a much larger limit (8192) than
            // the 64-character rarity.
            itemIds.add(PacketJson.readString(buffer, 8192));
        }
        return new AddRegistryItemsPacket(rarity, itemIds);
    }

    public static void handle(AddRegistryItemsPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;

            List<ItemStack> stacks = new ArrayList<>();
            for (String encoded : message.itemIds()) {
                // Any exception while building one stack, such as an invalid id or malformed SNBT,
                // skips only that entry and gives no per-item error.
                try {
                    StackSpec spec = StackSpec.parse(encoded);
                    ResourceLocation id = new ResourceLocation(spec.itemId());
                    Item item = ForgeRegistries.ITEMS.getValue(id);
                    if (item == null) continue;
                    ItemStack stack = new ItemStack(item);
                    // SNBT is parsed only when non-blank; a parse error jumps to the catch and
                    // drops the item.
                    if (!spec.nbt().isBlank()) stack.m_41751_(TagParser.m_129359_(spec.nbt()));
                    // Empty TACZ guns, ammo and attachments are excluded, and so is a TACZ weapon
                    // candidate that has no SNBT at all.
                    if (TaczIntegrationService.isEmptyTaczGun(id.toString(), spec.nbt())
                            || TaczIntegrationService.isEmptyTaczAmmo(id.toString(), spec.nbt())
                            || TaczIntegrationService.isEmptyTaczAttachment(id.toString(), spec.nbt())
                            || spec.nbt().isBlank() && TaczIntegrationService.isTaczWeaponCandidate(id.toString(), "")) continue;
                    stacks.add(stack);
                } catch (Exception ignored) {
                }
            }
            // The profile is fixed to "default", and appendStacks is called even when every entry
            // was skipped and the list is empty.
            LootProfileLoader.EditResult result = CyteTiaMod.PROFILES.appendStacks("default", stacks, message.rarity(), player, "ADD_BROWSER_ITEMS");
            CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(result.success(), result.message()));
            CyteTiaNetwork.sendSnapshotToAll(player.f_8924_);
        });
        contextSupplier.get().setPacketHandled(true);
    }

    // Item id and optional SNBT, separated by the unit separator character.
    private record StackSpec(String itemId, String nbt) {
        /**
         * Only the first separator splits: "a:b", then the separator, then "{x:1}" gives itemId
         * "a:b" and nbt "{x:1}". Input with no separator gives an empty nbt, and null input gives
         * an empty itemId.
         */
        private static StackSpec parse(String encoded) {
            String safe = encoded == null ? "" : encoded;
            int split = safe.indexOf('\u001f');
            if (split < 0) {
                return new StackSpec(safe, "");
            }
            return new StackSpec(safe.substring(0, split), safe.substring(split + 1));
        }
    }
}
