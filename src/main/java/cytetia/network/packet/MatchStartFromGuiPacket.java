/*
 * Starts a match from the admin GUI for an editor, optionally with a fixed seed, then confirms to
 * the sender and rebroadcasts the snapshot.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateManager;
import cytetia.loot.LootValidationReport;
import cytetia.network.CyteTiaNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record MatchStartFromGuiPacket(boolean useSeed, long seed) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(useSeed);
        // The seed is written even when useSeed is false, so the layout is always a boolean then a
        // long.
        buf.writeLong(seed);
    }

    public static MatchStartFromGuiPacket decode(FriendlyByteBuf buf) {
        return new MatchStartFromGuiPacket(buf.readBoolean(), buf.readLong());
    }

    public static void handle(MatchStartFromGuiPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null || !CyteTiaNetwork.requireEditor(sender)) {
                return;
            }
            // Profiles are reloaded before the check so the report covers the latest load; errors
            // refuse the start only when STRICT_WHITELIST is on.
            LootValidationReport report = CyteTiaMod.PROFILES.reload();
            if (CyteTiaConfig.STRICT_WHITELIST.get() && report.hasErrors()) {
                CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(false, "Match start refused: validation errors"));
                return;
            }
            // When useSeed is false the long is ignored and null is passed: (false, 42) gives
            // null, (true, 42) gives 42.
            CrateManager.startMatch(sender.f_8924_, msg.useSeed() ? msg.seed() : null, sender);
            CyteTiaNetwork.sendToPlayer(sender, new OperationResultPacket(true, "Match started"));
            CyteTiaNetwork.sendSnapshotToAll(sender.f_8924_);
        });
        ctx.get().setPacketHandled(true);
    }
}
