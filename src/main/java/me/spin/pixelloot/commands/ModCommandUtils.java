/*
 * Holds shared command helpers. One sends a component, built from a format string and extra
 * arguments, back to the sender. The other decides permission: player sources go through
 * ModPlayerHelper.hasPermission, and every other source falls back to a level check.
 */
package me.spin.pixelloot.commands;

import me.spin.pixelloot.util.ModPlayerHelper;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ModCommandUtils {

    public static void notifyCommandListener(CommandSourceStack sender, String format, Object... extra) {
        sender.m_288197_(() -> Component.m_237110_(format, extra), true);
    }

    public static boolean hasPermission(CommandSourceStack source, String permission) {
        if (source.m_81373_() instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) source.m_81373_();
            return ModPlayerHelper.hasPermission(serverPlayer, permission);
        }

        // Non-player sources need permission level 2
        return source.m_6761_(2);
    }

}
