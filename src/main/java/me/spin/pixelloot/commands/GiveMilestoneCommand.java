/*
 * Registers `/pixelloot givemilestone <milestoneId> <player> [rewardId]`, behind its own
 * permission; non-player sources are allowed through by vanilla permission level 4. The handler
 * finds the online player through Bukkit and looks up the milestone among the unown milestones. It
 * takes the named reward or a random one and dispatches each of the reward's commands from the
 * console. It then reports to the source with a language template and sends the player a fixed
 * English notice. Only the player argument gets suggestions; milestone and reward ids do not.
 */
package me.spin.pixelloot.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.LangConfig;
import me.spin.pixelloot.extras.ConfigGenerator;
import me.spin.pixelloot.extras.RewardHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class GiveMilestoneCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pixelloot")
                .then(Commands.literal("givemilestone")
                        .requires(source -> hasPermission(source, "pixelloot.command.givemilestone"))
                        .then(Commands.argument("milestoneId", StringArgumentType.word())
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests((context, builder) -> suggestOnlinePlayers(builder))
                                        .executes(context -> giveMilestoneReward(context, null))
                                        .then(Commands.argument("rewardId", StringArgumentType.word())
                                                .executes(context -> giveMilestoneReward(context, StringArgumentType.getString(context, "rewardId"))))))));
    }

    private static CompletableFuture<Suggestions> suggestOnlinePlayers(SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(
                Bukkit.getOnlinePlayers().stream()
                        .map(OfflinePlayer::getName)
                        .collect(Collectors.toList()),
                builder);
    }

    private static boolean hasPermission(CommandSourceStack source, String permission) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Player bukkitPlayer = Bukkit.getPlayer(player.getUUID());
            return bukkitPlayer != null && bukkitPlayer.hasPermission(permission);
        } catch (CommandSyntaxException e) {
            // Non-player sources fall back to the vanilla permission level
            return source.hasPermission(4);
        }
    }

    private static int giveMilestoneReward(CommandContext<CommandSourceStack> context, String rewardId) {
        String milestoneId = StringArgumentType.getString(context, "milestoneId");
        String playerName = StringArgumentType.getString(context, "player");
        // Bukkit's name lookup only finds online players, and the commands below use
        // player.getName() rather than the text that was typed.
        Player player = Bukkit.getPlayer(playerName);
        if (player == null) {
            sendMessageWithPrefix(context.getSource(), "Player not found.", ChatFormatting.RED);
            return 0;
        }

        // The milestone id is used exactly as typed, with no lowercasing.
        ConfigGenerator.UnownConfig.Milestone milestone = PixelLoot.getConfig().pixelLootConfig.unown.milestones.get(milestoneId);
        if (milestone == null) {
            sendMessageWithPrefix(context.getSource(), "Invalid milestone ID.", ChatFormatting.RED);
            return 0;
        }

        ConfigGenerator.Reward selectedReward;
        if (rewardId == null) {
            // A null result, either from an unknown id or from the random pick, is handled by the
            // single check below.
            selectedReward = RewardHandler.selectRandomReward(milestone.rewards);
        } else {
            selectedReward = milestone.rewards.get(rewardId);
        }

        if (selectedReward == null) {
            sendMessageWithPrefix(context.getSource(), "Reward not found.", ChatFormatting.RED);
            return 0;
        }

        // Each command runs as the console, in list order, with every "%player%" replaced by the
        // found player's name.
        for (String command : selectedReward.commands) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()));
        }

        // Sources without an entity, such as the console, are named "Console" in the template.
        String senderName = context.getSource().getEntity() != null
                ? context.getSource().getEntity().getName().getString()
                : "Console";

        // This template is not passed through translateMessage, unlike the player notice below.
        String adminMessage = PixelLoot.getLang().getLangMessage("milestonerewardmessage")
                .replace("{Sender}", senderName)
                .replace("{rewardname}", selectedReward.name);

        // withStyle colours the whole component, the prefix included, unlike the other commands,
        // which insert the colour code after the prefix.
        sendMessageWithPrefix(context.getSource(), adminMessage, ChatFormatting.GREEN);

        // The notice text is fixed here rather than taken from the language config; the yellow
        // code travels inside the string.
        String playerMessage = ChatFormatting.YELLOW + "You have received a milestone reward: " + selectedReward.name
                + "!";
        sendMessageToPlayer(player, playerMessage);

        return 1;
    }

    private static void sendMessageWithPrefix(CommandSourceStack source, String message, ChatFormatting color) {
        String prefix = PixelLoot.getLang().getLangMessage("prefix");
        source.sendSuccess(() -> Component.literal(prefix + " " + message).withStyle(color), false);
    }

    private static void sendMessageToPlayer(Player player, String message) {
        // The notice is skipped if the player is no longer online; translateMessage is applied to
        // the prefix and the message together.
        if (player != null && player.isOnline()) {
            LangConfig langConfig = PixelLoot.getLang();
            player.sendMessage(LangConfig.translateMessage(langConfig.getLangMessage("prefix") + " " + message));
        }
    }
}
