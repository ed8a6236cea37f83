/*
 * Registers `/pixelloot givelevel <rewardType> <player> <level> [rewardId]`, where the level is a
 * level-based event type: kill, capture, trainer or shiny. The handler maps the type to its event
 * config and accepts it only if one of the config's level tiers covers the level. It then takes
 * either the named reward from the first covering tier that holds that id, or a weighted random
 * reward from the covering tiers. The reward's commands run for the player and the player receives
 * a templated message. On success nothing is sent back to the source; the only signal is the
 * return value of 1, and failures return 0.
 */
package me.spin.pixelloot.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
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

public class GiveLevelCommand {
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission requirement is attached to the "givelevel" literal, not to the root
        // "pixelloot" literal, which Brigadier merges into the root registered earlier.
        dispatcher.register(Commands.literal("pixelloot")
                .then(Commands.literal("givelevel")
                        .requires(source -> hasPermission(source, "pixelloot.command.givereward"))
                        .then(Commands.argument("rewardType", StringArgumentType.word())
                                .suggests((context, builder) -> suggestLevelRewardTypes(builder))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests((context, builder) -> suggestOnlinePlayers(builder))
                                        .then(Commands.argument("level", IntegerArgumentType.integer(1))
                                            .executes(context -> {
                                                String rewardType = StringArgumentType.getString(context, "rewardType");
                                                String playerName = StringArgumentType.getString(context, "player");
                                                // IntegerArgumentType.integer(1) makes Brigadier
                                                // reject levels below 1 before this code runs.
                                                int level = IntegerArgumentType.getInteger(context, "level");
                                                return handleLevelBasedReward(context.getSource(), rewardType, level, playerName, null);
                                            })
                                            .then(Commands.argument("rewardId", StringArgumentType.word())
                                                .executes(context -> {
                                                    String rewardType = StringArgumentType.getString(context, "rewardType");
                                                    String playerName = StringArgumentType.getString(context, "player");
                                                    int level = IntegerArgumentType.getInteger(context, "level");
                                                    String rewardId = StringArgumentType.getString(context, "rewardId");
                                                    return handleLevelBasedReward(context.getSource(), rewardType, level, playerName, rewardId);
                                                })))))));
    }

    /**
     * There is no console exemption here: any source that is not a player fails
     * getPlayerOrException and is denied, so only players holding the permission can see or run
     * givelevel.
     */
    private static boolean hasPermission(CommandSourceStack source, String permission) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Player bukkitPlayer = Bukkit.getPlayer(player.getUUID());
            return bukkitPlayer != null && bukkitPlayer.hasPermission(permission);
        } catch (CommandSyntaxException e) {
            return false;
        }
    }
    
    /**
     * These four words match the cases in findEventConfigForLevel; "shiny" maps to the
     * shinyCapture config.
     */
    private static CompletableFuture<Suggestions> suggestLevelRewardTypes(SuggestionsBuilder builder) {
        builder.suggest("kill");
        builder.suggest("capture");
        builder.suggest("trainer");
        builder.suggest("shiny");
        return builder.buildFuture();
    }
    
    private static CompletableFuture<Suggestions> suggestOnlinePlayers(SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(
            Bukkit.getOnlinePlayers().stream()
                .map(OfflinePlayer::getName)
                .collect(Collectors.toList()),
            builder
        );
    }
    
    private static int handleLevelBasedReward(CommandSourceStack source, String rewardType, int level, String playerName, String rewardId) {
        ServerPlayer targetPlayer = RewardHandler.getTargetPlayer(playerName);
        if (targetPlayer == null) {
            sendMessageWithPrefix(source, "Player not found.", ChatFormatting.RED);
            return 0;
        }
        
        ConfigGenerator.PixelLootConfig config = PixelLoot.getConfig().pixelLootConfig;
        // Null means the type is unknown, the type has no config or tier list, or no tier's
        // minLevel..maxLevel range contains the level.
        ConfigGenerator.EventConfig eventConfig = findEventConfigForLevel(rewardType, level, config);
        if (eventConfig == null || !eventConfig.enabled) {
            sendMessageWithPrefix(source, "Invalid reward type or level not applicable.", ChatFormatting.RED);
            return 0;
        }
        
        ConfigGenerator.Reward reward;
        // An empty rewardId is treated the same as an omitted one, giving a random pick.
        if (rewardId != null && !rewardId.isEmpty()) {
            // Both selectors loop over levelTiers without a null check, which is only possible
            // because findEventConfigForLevel already returned null when levelTiers was null.
            reward = selectSpecifiedReward(eventConfig,level, rewardId);
        } else {
            reward = selectRandomRewardFromLevelTier(eventConfig, level);
        }
        
        if (reward == null) {
            sendMessageWithPrefix(source, "Failed to find a valid reward.", ChatFormatting.RED);
            return 0;
        }
        // Unlike giveboss, no success message goes to the source; the player message below is the
        // only feedback.
        RewardHandler.executeCommands(reward.commands, playerName);
        sendPlayerRewardMessage(source, playerName, reward.name, rewardType);
        return 1;
    }

    /**
     * Tiers are scanned in list order, and the first tier that both covers the level and contains
     * the id wins. Example: with tiers 1–10 and 5–20 and level 7, an id found only in the 5–20
     * tier is still returned from that tier.
     */
    private static ConfigGenerator.Reward selectSpecifiedReward(ConfigGenerator.EventConfig eventConfig, int level, String rewardId) {
    for (ConfigGenerator.LevelTierConfig tier : eventConfig.levelTiers) {
        if (level >= tier.minLevel && level <= tier.maxLevel && tier.rewards.containsKey(rewardId)) {
            return tier.rewards.get(rewardId);
        }
    }
    return null;
}
    
    private static ConfigGenerator.EventConfig findEventConfigForLevel(String rewardType, int level, ConfigGenerator.PixelLootConfig config) {
        ConfigGenerator.EventConfig eventConfig = null;
        // Matching is case-insensitive; a type that matches no case leaves eventConfig null and
        // the method returns null.
        switch (rewardType.toLowerCase()) {
            case "kill": eventConfig = config.kill; break;
            case "capture": eventConfig = config.capture; break;
            case "trainer": eventConfig = config.trainer; break;
            case "shiny": eventConfig = config.shinyCapture; break;
        }
        if (eventConfig == null || eventConfig.levelTiers == null) return null;
        for (ConfigGenerator.LevelTierConfig tier : eventConfig.levelTiers) {
            // The whole event config is returned, not the matching tier, so the reward selectors
            // must find the covering tier again themselves.
            if (level >= tier.minLevel && level <= tier.maxLevel) return eventConfig;
        }
        return null;
    }
    
    private static void sendPlayerRewardMessage(CommandSourceStack source, String playerName, String rewardName, String rewardType) {
        LangConfig langConfig = PixelLoot.getLang();
        String messageTemplate = langConfig.getLangMessage("giverewardMessage");
        String senderName = source.getEntity() != null ? source
                .getEntity().getName().getString() : "Console";
        // Here "{Sender}" is replaced first, so a sender name that itself contains "{rewardname}"
        // would have that text replaced by the reward name.
        String message = messageTemplate
            .replace("{Sender}", senderName)
            .replace("{rewardname}", rewardName);

        String prefixedMessage = langConfig.getLangMessage("prefix") + " " + LangConfig.translateMessage(message);
        RewardHandler.sendPlayerMessage(playerName, prefixedMessage);
    }
    
    // Weighted random pick among the rewards of the first tier covering the level
    private static ConfigGenerator.Reward selectRandomRewardFromLevelTier(ConfigGenerator.EventConfig eventConfig, int level) {
        for (ConfigGenerator.LevelTierConfig tier : eventConfig.levelTiers) {
            if (level >= tier.minLevel && level <= tier.maxLevel) {
                // Example: chances 1 and 3 give a total of 4. A roll of 2.5 drops to 1.5 after the
                // first reward and to -1.5 after the second, so the second reward is returned. The
                // iteration order of values() decides which reward owns each slice of the range.
                double totalWeight = 0;
                for (ConfigGenerator.Reward reward : tier.rewards.values()) {
                    totalWeight += reward.chance;
                }
                double randomValue = Math.random() * totalWeight;
                for (ConfigGenerator.Reward reward : tier.rewards.values()) {
                    randomValue -= reward.chance;
                    // If every chance is 0, the roll is 0 and the first reward is returned at
                    // once. If a covering tier has no rewards, the outer loop moves on to later
                    // covering tiers, and returns null only if none of them yields a reward.
                    if (randomValue <= 0) return reward;
                }
            }
        }
        return null;
    }
    
    private static void sendMessageWithPrefix(CommandSourceStack source, String message, ChatFormatting color) {
        LangConfig langConfig = PixelLoot.getLang();
        String prefix = langConfig.getLangMessage("prefix") + " ";
        // The colour code sits after the prefix, so the prefix keeps its own formatting.
        source.sendSuccess(() -> Component.literal(prefix + color + message), false);
    }
}
