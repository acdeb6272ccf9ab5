// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks: the running server, set by
// the host.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host-only: set when the server starts, null after it stops. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
