/*
 * Answers permission checks and player lookups against the currently running server. The
 * source-based check hands off to the player overload when the source's entity is a ServerPlayer;
 * otherwise it requires level 2. For players, the branch marked singleplayer uses a level-2 check,
 * and elsewhere the result is whether the player's profile has an op-list entry.
 */
package me.spin.pixelloot.util;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ModPlayerHelper {
    public static boolean hasPermission(CommandSourceStack source, String permission) {
        if(source.m_81373_() instanceof ServerPlayer) {
            return hasPermission((ServerPlayer) source.m_81373_(), permission);
        }

        return source.m_6761_(2); // Check if operator
    }

    public static boolean hasPermission(ServerPlayer player, String permission) {
        if(ServerLifecycleHooks.getCurrentServer().m_129792_() /*isSingleplayer()*/) {
            return player.m_20310_(2);
        }

        MinecraftServer currentServer = ServerLifecycleHooks.getCurrentServer();

        // Look up the player's entry in the server's op list
        ServerOpListEntry entry =  (ServerOpListEntry) (Object) currentServer.m_6846_().m_11307_().m_11388_(player.m_36316_());
        return entry != null;
    }

    public static Optional<ServerPlayer> getPlayer(UUID uuid) {
        // The Optional is empty whenever the lookup returns null for this UUID.
        return Optional.ofNullable(ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(uuid));
    }
}
