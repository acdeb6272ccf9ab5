// Stand-in for Forge's net.minecraftforge.network.NetworkEvent: holds the Context a message handler
// receives.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final ServerPlayer sender;

        /** Host-only: the sender is the sending player for server-bound messages, else null. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** The integrated host handles messages on its one thread, so the work runs now. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        /**
         * Does nothing in this stub, unlike Forge, which records whether the packet was handled.
         */
        public void setPacketHandled(boolean handled) {
        }
    }
}
