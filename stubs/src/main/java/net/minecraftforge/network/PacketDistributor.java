// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: picks the players a
// client-bound message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player.get()));

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input));
    }

    /**
     * Unlike Forge's PacketTarget, which sends the packet itself, this stub only lists the
     * players; SimpleChannel.send does the delivery.
     */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        private PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** Host-only: the players the message goes to. */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
