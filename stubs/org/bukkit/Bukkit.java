// Stand-in for Bukkit's server API on a hybrid server, backed by the running stand-in server and its players.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Bukkit calls are answered from the server that the lifecycle hooks hold.
 */
public final class Bukkit {
    private Bukkit() {
    }

    public static Player getPlayer(UUID uuid) {
        return view(server().getPlayerList().getPlayer(uuid));
    }

    public static Player getPlayer(String name) {
        return view(server().getPlayerList().getPlayerByName(name));
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server().getPlayerList().getPlayers().stream().map(Bukkit::view).toList();
    }

    public static CommandSender getConsoleSender() {
        return new CommandSender() {
            @Override
            public void sendMessage(String message) {
                server().sendSystemMessage(Component.literal(message));
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public String getName() {
                return "CONSOLE";
            }
        };
    }

    /**
     * Runs the line on the server's dispatcher as the console, whoever the sender is.
     */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        MinecraftServer server = server();
        // This returns true even when no command matched, whereas Bukkit returns false then.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), commandLine);
        return true;
    }

    private static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    private static Player view(ServerPlayer player) {
        return player == null ? null : new ServerPlayerView(player);
    }

    /**
     * A server player seen through Bukkit: an op holds every permission, another player none.
     */
    private record ServerPlayerView(ServerPlayer handle) implements Player {
        @Override
        public UUID getUniqueId() {
            return handle.getUUID();
        }

        @Override
        public String getName() {
            return handle.getGameProfile().getName();
        }

        @Override
        public boolean isOnline() {
            return server().getPlayerList().getPlayers().contains(handle);
        }

        @Override
        public void sendMessage(String message) {
            handle.sendSystemMessage(Component.literal(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // The node name is ignored, unlike Bukkit, where a player who is not an op still holds
            // permissions that default to true.
            return handle.hasPermissions(4);
        }
    }
}
