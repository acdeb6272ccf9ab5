/*
 * Runs a loot preview for one profile tier on the server and sends the result back. The handler
 * checks the sender, resolves the profile and tier, fills in the seed and clamps the amount. It
 * passes these to a shared LootGenerator and wraps the LootPreviewResult in a PreviewDto inside a
 * PreviewResultPacket.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.crate.CrateManager;
import cytetia.gui_data.PreviewDto;
import cytetia.loot.LootGenerator;
import cytetia.loot.LootPreviewResult;
import cytetia.loot.LootProfile;
import cytetia.network.CyteTiaNetwork;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record RunPreviewPacket(String profile, String tier, int amount, long seed) {

    /**
     * One generator instance serves every preview, so each call passes the profile, tier, amount
     * and seed as arguments.
     */
    private static final LootGenerator GENERATOR = new LootGenerator();

    public void encode(FriendlyByteBuf buf) {
        PacketJson.writeString(buf, profile);
        PacketJson.writeString(buf, tier);
        buf.writeInt(amount);
        buf.writeLong(seed);
    }

    public static RunPreviewPacket decode(FriendlyByteBuf buf) {
        return new RunPreviewPacket(PacketJson.readString(buf, 64), PacketJson.readString(buf, 64), buf.readInt(), buf.readLong());
    }

    public static void handle(RunPreviewPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;
            Optional<LootProfile> profile = CyteTiaMod.PROFILES.getProfile(message.profile());
            // An unknown profile and a known profile without the requested tier get the same error
            // reply, and no preview is run.
            if (profile.isEmpty() || profile.get().tier(message.tier()).isEmpty()) {
                CyteTiaNetwork.sendToPlayer(player, new OperationResultPacket(false, "Unknown profile/tier"));
                return;
            }
            // A seed of 0 means "use the current match seed"
            long seed = message.seed() == 0L ? CrateManager.data(player.f_8924_).matchSeed() : message.seed();
            // Keeps the amount between 1 and 10000: 0 or -5 becomes 1, 50000 becomes 10000, and
            // 250 stays 250.
            int amount = Math.max(1, Math.min(10000, message.amount()));
            LootPreviewResult preview = GENERATOR.preview(profile.get(), message.tier(), amount, seed);
            // The DTO gets the clamped amount rather than the requested one, so the client sees
            // the count that was actually run.
            CyteTiaNetwork.sendToPlayer(player, new PreviewResultPacket(PreviewDto.from(message.profile(), message.tier(), amount, preview)));
        });
        context.get().setPacketHandled(true);
    }
}
