/*
 * Adds a reload subcommand under the same pixelloot root used by GuiCommand, since Brigadier
 * merges literals registered under one name, and on execution re-fetches every PixelLoot config in
 * turn. canUseReload decides which sources may use the command at all, and the outcome is reported
 * to the sender as a success or failure message.
 */
package me.spin.pixelloot.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.spin.pixelloot.config.LangConfig;
import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.config.events.BossEventConfig;
import me.spin.pixelloot.config.events.CaptureEventConfig;
import me.spin.pixelloot.config.events.KillEventConfig;
import me.spin.pixelloot.config.events.LegendaryCaptureEventConfig;
import me.spin.pixelloot.config.events.RaidWinEventConfig;
import me.spin.pixelloot.config.events.ShinyCaptureEventConfig;
import me.spin.pixelloot.config.events.TrainerEventConfig;
import me.spin.pixelloot.extras.ConfigGenerator;
import me.spin.pixelloot.gui.GUIConfigManager;
import me.spin.pixelloot.perms.ModPermissions;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public class ReloadConfigCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pixelloot")
            .then(Commands.literal("reload")
                .requires(ReloadConfigCommand::canUseReload)
                .executes(ReloadConfigCommand::reloadConfigurations)));
    }

    private static boolean canUseReload(CommandSourceStack source) {
        // Non-player sources such as the console always pass; players need the admin node or
        // operator level 4, which is also the check used if the player lookup throws.
        if (!source.isPlayer()) return true;
        try {
            ServerPlayer player = source.getPlayerOrException();
            if (PermissionAPI.getPermission(player, ModPermissions.PIXELLOOT_ADMIN)) {
                return true;
            }
            return source.hasPermission(4);
        } catch (CommandSyntaxException e) {
            return source.hasPermission(4);
        }
    }

    private static int reloadConfigurations(CommandContext<CommandSourceStack> context) {
        try {
            // Use the static reloadConfig methods from each config class
            LangConfig.reloadConfig();
            SetsConfigManager.reloadConfig();
            GUIConfigManager.reloadConfig();
            KillEventConfig.reloadConfig();
            CaptureEventConfig.reloadConfig();
            TrainerEventConfig.reloadConfig();
            LegendaryCaptureEventConfig.reloadConfig();
            ShinyCaptureEventConfig.reloadConfig();
            RaidWinEventConfig.reloadConfig();
            BossEventConfig.reloadConfig();
            ConfigGenerator.reloadConfig();

            context.getSource().sendSuccess(() -> Component.literal("PixelLoot configurations reloaded successfully!"), true);
            return 1;
        } catch (Exception e) {
            // e.getMessage() may be null, which string concatenation appends as the text null.
            context.getSource().sendFailure(Component.literal("Failed to reload configurations: " + e.getMessage()));
            return 0;
        }
    }
}
