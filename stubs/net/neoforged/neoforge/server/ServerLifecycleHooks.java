// Stand-in for NeoForge's hooks that know the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * Set when a server starts, cleared (null) when it has stopped.
     */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
