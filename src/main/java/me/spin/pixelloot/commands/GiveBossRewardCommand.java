/*
 * Registers `/pixelloot giveboss <bossTier> <player> [rewardId]` with Brigadier, behind a Bukkit
 * permission check. On execution it looks up the tier in the loaded boss config and takes either
 * the named reward or a random one. It then runs that reward's commands for the player, tells the
 * command source the result, and sends the player a message built from a language template. Tier
 * names are suggested from a fixed list, and player names from Bukkit's online players. The
 * command returns 1 on success and 0 on any failure.
 */
package me.spin.pixelloot.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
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

public class GiveBossRewardCommand {
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("pixelloot")
                .then(Commands.literal("giveboss")
                        .requires(source -> hasPermission(source, "pixelloot.command.givereward"))
                        .then(Commands.argument("bossTier", StringArgumentType.word())
                                .suggests((context, builder) -> suggestBossTiers(builder))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests((context, builder) -> suggestOnlinePlayers(builder))
                                        .executes(context -> {
                                            String bossTier = StringArgumentType.getString(context, "bossTier");
                                            String playerName = StringArgumentType.getString(context, "player");
                                            // A null rewardId tells giveBossReward to pick a
                                            // random reward from the tier instead of a named one.
                                            return giveBossReward(context.getSource(), bossTier, playerName, null);
                                        })
                                        .then(Commands.argument("rewardId", StringArgumentType.word())
                                                .executes(context -> {
                                                    String bossTier = StringArgumentType.getString(context, "bossTier");
                                                    String playerName = StringArgumentType.getString(context, "player");
                                                    String rewardId = StringArgumentType.getString(context, "rewardId");
                                                    return giveBossReward(context.getSource(), bossTier, playerName, rewardId);
                                                }))))));
    }
    
    private static boolean hasPermission(CommandSourceStack source, String permission) {
        // Sources without an entity (e.g. the console) are always allowed
        if (source.getEntity() == null) return true;
        // A player source passes only if Bukkit knows a player with the same UUID and that player
        // holds the permission.
        try {
            ServerPlayer player = source.getPlayerOrException();
            Player bukkitPlayer = Bukkit.getPlayer(player.getUUID());
            return bukkitPlayer != null && bukkitPlayer.hasPermission(permission);
        } catch (CommandSyntaxException e) {
            return false;
        }
    }
    
    private static CompletableFuture<Suggestions> suggestOnlinePlayers(SuggestionsBuilder builder) {
        // SharedSuggestionProvider.suggest filters these names against the text typed so far
        // before offering them.
        return SharedSuggestionProvider.suggest(
            Bukkit.getOnlinePlayers().stream()
                .map(OfflinePlayer::getName)
                .collect(Collectors.toList()),
            builder
        );
    }
    
    private static CompletableFuture<Suggestions> suggestBossTiers(SuggestionsBuilder builder) {
        // The list is fixed and not read from the config, so a suggested tier can still be
        // rejected later if it is missing or disabled.
        String[] tiers = { "common", "uncommon", "rare", "epic", "legendary", "ultimate", "equal" };
        for (String tier : tiers) {
            builder.suggest(tier);
        }
        return builder.buildFuture();
    }
    
    private static int giveBossReward(CommandSourceStack source, String bossTier, String playerName, String rewardId) {
        ServerPlayer targetPlayer = RewardHandler.getTargetPlayer(playerName);
        if (targetPlayer == null) {
            sendMessageWithPrefix(source, "Player not found.", ChatFormatting.RED);
            return 0;
        }
        
        ConfigGenerator.BossEventConfig bossConfig = PixelLoot.getConfig().pixelLootConfig.boss;
        // The tier is lowercased before lookup, so "RARE" finds the same entry as "rare", and a
        // config key containing capitals can never match.
        ConfigGenerator.EventConfig tierConfig = bossConfig.tiers.get(bossTier.toLowerCase());
        if (tierConfig == null || !tierConfig.enabled) {
            sendMessageWithPrefix(source, "Invalid boss tier or boss tier is disabled.", ChatFormatting.RED);
            return 0;
        }
        
        ConfigGenerator.Reward reward;
        if (rewardId != null) {
            // Unlike the tier, the reward id is looked up exactly as typed.
            reward = tierConfig.rewards.get(rewardId);
        } else {
            reward = RewardHandler.selectRandomReward(tierConfig.rewards);
        }
        
        // Null here covers both an unknown rewardId and a random pick that produced nothing.
        if (reward == null) {
            sendMessageWithPrefix(source, "Failed to find a valid reward.", ChatFormatting.RED);
            return 0;
        }
        
        // The commands run before any message is sent, and their outcome is not checked before
        // success is reported.
        RewardHandler.executeCommands(reward.commands, playerName);
        sendMessageWithPrefix(source, "Successfully gave boss reward to " + playerName + ".", ChatFormatting.GREEN);
        sendRewardMessageToPlayer(source, playerName, reward.name);
        return 1;
    }
    
    private static void sendRewardMessageToPlayer(CommandSourceStack source, String playerName, String rewardName) {
        LangConfig langConfig = PixelLoot.getLang();
        String messageTemplate = langConfig.getLangMessage("giverewardMessage");
        String senderName = source.getEntity() != null ? source
                .getEntity().getName().getString() : "Console";
        // "{rewardname}" is replaced before "{Sender}", so the sender name is not scanned for the
        // reward placeholder.
        String message = messageTemplate
            .replace("{rewardname}", rewardName)
            .replace("{Sender}", senderName);

        // Only the message body goes through translateMessage; the prefix is used as the language
        // config returns it.
        String prefixedMessage = langConfig.getLangMessage("prefix") + " " + LangConfig.translateMessage(message);
        RewardHandler.sendPlayerMessage(playerName, prefixedMessage);
    }
    
    private static void sendMessageWithPrefix(CommandSourceStack source, String message, ChatFormatting color) {
        LangConfig langConfig = PixelLoot.getLang();
        String prefix = langConfig.getLangMessage("prefix") + " ";
        // The colour's string form is inserted between prefix and text, so only the text after the
        // prefix is coloured; passing false keeps the feedback from being broadcast to other
        // operators.
        source.sendSuccess(() -> Component.literal(prefix + color + message), false);
    }
}
