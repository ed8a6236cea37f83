/*
 * Registers the /pixelloot sets command and opens the sets GUI for the calling player, either as a
 * custom client screen through PixelLootNetwork or as a server-side chest menu. The bare command
 * takes the backend from the GUI config's setsUiMode, while the custom, client and chest
 * subcommands force one. Each path goes through openGUI, which loads both config singletons from
 * YamlConfigFactory and falls back to the chest menu when the custom screen cannot be opened.
 */
package me.spin.pixelloot.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pixelmonmod.pixelmon.api.config.api.yaml.YamlConfigFactory;

import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.gui.CustomChestMenu;
import me.spin.pixelloot.gui.GUIConfigManager;
import me.spin.pixelloot.network.PixelLootNetwork;
import me.spin.pixelloot.perms.ModPermissions;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public class GuiCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pixelloot")
            .then(Commands.literal("sets")
                .requires(src -> {
                    if (!src.isPlayer()) return true;
                    try {
                        ServerPlayer player = src.getPlayerOrException();
                        return PermissionAPI.getPermission(player, ModPermissions.PIXELLOOT_SETS_USE)
                            || src.hasPermission(2);
                    } catch (CommandSyntaxException e) {
                        return src.hasPermission(2);
                    }
                })
                .executes(GuiCommand::openDefaultGUI)
                .then(Commands.literal("custom").executes(ctx -> openGUI(ctx, UiBackend.CUSTOM_CLIENT)))
                .then(Commands.literal("client").executes(ctx -> openGUI(ctx, UiBackend.CUSTOM_CLIENT)))
                .then(Commands.literal("chest").executes(ctx -> openGUI(ctx, UiBackend.CHEST)))
            )
        );
    }

    private static int openDefaultGUI(CommandContext<CommandSourceStack> ctx) {
        return openGUI(ctx, null);
    }

    private static int openGUI(CommandContext<CommandSourceStack> ctx, UiBackend forcedBackend) {
        try {
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            GUIConfigManager guiConfigManager = YamlConfigFactory.getInstance(GUIConfigManager.class);
            SetsConfigManager setsConfigManager = YamlConfigFactory.getInstance(SetsConfigManager.class);
            // A null forcedBackend means the bare command was run, so the configured mode decides.
            UiBackend backend = forcedBackend != null ? forcedBackend : defaultBackend(guiConfigManager);

            if (backend == UiBackend.CHEST) {
                openChest(player, guiConfigManager, setsConfigManager);
                ctx.getSource().sendSuccess(() -> Component.literal("Opened the Pixelloot GUI."), true);
            } else if (PixelLootNetwork.openCustomDex(player, setsConfigManager, guiConfigManager)) {
                ctx.getSource().sendSuccess(() -> Component.literal("Opened the Pixelloot GUI."), true);
            } else {
                openChest(player, guiConfigManager, setsConfigManager);
                ctx.getSource().sendSuccess(() -> Component.literal("Custom Pixelloot GUI unavailable; opened chest fallback."), true);
            }
            return 1;
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("An error occurred opening the GUI."));
            e.printStackTrace();
            return 0;
        }
    }

    private static UiBackend defaultBackend(GUIConfigManager guiConfigManager) {
        // Null becomes an empty string and the value is trimmed and lower-cased, so " Chest "
        // picks the chest; anything other than the three names below, including empty or
        // misspelled values, gives the custom client screen.
        String mode = guiConfigManager.setsUiMode == null ? "" : guiConfigManager.setsUiMode.trim().toLowerCase();
        if (mode.equals("chest") || mode.equals("container") || mode.equals("vanilla")) {
            return UiBackend.CHEST;
        }
        return UiBackend.CUSTOM_CLIENT;
    }

    private static void openChest(ServerPlayer player, GUIConfigManager guiConfigManager, SetsConfigManager setsConfigManager) {
        player.openMenu(new SimpleMenuProvider(
            (id, inv, ply) -> new CustomChestMenu(id, inv, (ServerPlayer) ply, guiConfigManager, setsConfigManager, "main", 1),
            Component.literal("Pixelloot")
        ));
    }

    private enum UiBackend {
        CUSTOM_CLIENT,
        CHEST
    }
}
