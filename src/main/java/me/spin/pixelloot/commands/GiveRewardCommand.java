/*
 * Registers the /pixelloot givereward subcommand and hands a chosen reward to an online player.
 * Brigadier parses a reward type, a player name and an optional reward id, and both execute
 * branches lead into giveReward. giveReward looks up the player, maps the type to its event config
 * from the shared PixelLoot config, resolves a reward, runs its console commands and messages both
 * the sender and the target. Tab suggestions read the same config and the Bukkit online player
 * list, so they reflect live state when suggesting.
 */
package me.spin.pixelloot.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Random;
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

public class GiveRewardCommand {

    /**
     * Builds the tree pixelloot givereward <rewardType> <player> [rewardId]. Each argument is a
     * single word, so ids or names containing spaces cannot be given. Leaving out rewardId passes
     * null, which makes getReward pick a random reward.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires gate sits on the "givereward" literal: one on the root "pixelloot" literal
        // would be dropped when Brigadier merges it into the root registered earlier.
        dispatcher.register(Commands.literal("pixelloot")
                .then(Commands.literal("givereward")
                        .requires(source -> hasPermission(source, "pixelloot.command.givereward"))
                        .then(Commands.argument("rewardType", StringArgumentType.word())
                                .suggests((context, builder) -> suggestRewardTypes(builder))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests((context, builder) -> suggestOnlinePlayers(builder))
                                        .executes(context -> {
                                            String rewardType = StringArgumentType.getString(context, "rewardType");
                                            String playerName = StringArgumentType.getString(context, "player");
                                            return giveReward(context.getSource(), rewardType, null, playerName);
                                        })
                                        .then(Commands.argument("rewardId", StringArgumentType.word())
                                                .executes(context -> {
                                                    String rewardType = StringArgumentType.getString(context, "rewardType");
                                                    String playerName = StringArgumentType.getString(context, "player");
                                                    String rewardId = StringArgumentType.getString(context, "rewardId");
                                                    return giveReward(context.getSource(), rewardType, rewardId, playerName);
                                                })
                                        )
                                )
                        )
                )
        );
    }
    

    /**
     * Resolves the sender as a server player and asks Bukkit about the permission node. A source
     * with no player behind it, such as the server console, makes getPlayerOrException throw and
     * gets false. A player Bukkit cannot find by UUID also gets false.
     */
    private static boolean hasPermission(CommandSourceStack source, String permission) {
        try {
            ServerPlayer serverPlayer = source.getPlayerOrException();
            Player bukkitPlayer = Bukkit.getPlayer(serverPlayer.getUUID());
            return bukkitPlayer != null && bukkitPlayer.hasPermission(permission);
        } catch (CommandSyntaxException e) {
            return false;
        }
    }

    private static int handleLevelBasedReward(CommandSourceStack source, String rewardType, int level, String playerName, String rewardId) {
        ServerPlayer targetPlayer = RewardHandler.getTargetPlayer(playerName);

        if (targetPlayer == null) {
            sendMessageWithPrefix(source, "Player not found.", ChatFormatting.RED);
            return 0;
        }

        ConfigGenerator.PixelLootConfig config = PixelLoot.getConfig().pixelLootConfig;
        
        ConfigGenerator.EventConfig eventConfig = getEventConfigForLevel(rewardType, level, config);
        
        if (eventConfig == null || !eventConfig.enabled) {
            sendMessageWithPrefix(source, "Invalid reward type or rewards are disabled for this type.", ChatFormatting.RED);
            return 0;
        }

        ConfigGenerator.Reward reward = rewardId != null && !rewardId.isEmpty()
                ? eventConfig.rewards.get(rewardId)
                : selectRandomRewardFromTier(eventConfig);

        if (reward == null) {
            sendMessageWithPrefix(source, "Failed to find a valid reward.", ChatFormatting.RED);
            return 0;
        }

        RewardHandler.executeCommands(reward.commands, playerName);
        sendMessageWithPrefix(source, "Successfully gave " + rewardType + " reward to " + playerName + ".", ChatFormatting.GREEN);
        RewardHandler.sendPlayerMessage(playerName, "You have received a " + rewardType + " reward: " + reward.name + ".");
        return 1;
    }
    
    private static ConfigGenerator.Reward selectRandomRewardFromTier(ConfigGenerator.EventConfig eventConfig) {
        double totalWeight = eventConfig.rewards.values().stream().mapToDouble(r -> r.chance).sum();
        double randomValue = Math.random() * totalWeight;
        
        for (ConfigGenerator.Reward reward : eventConfig.rewards.values()) {
            randomValue -= reward.chance;
            if (randomValue <= 0) {
                return reward;
            }
        }
        return null;
    }
    
    private static ConfigGenerator.EventConfig getEventConfigForLevel(String rewardType, int level, ConfigGenerator.PixelLootConfig config) {
        ConfigGenerator.EventConfig eventConfig;
        
        switch (rewardType.toLowerCase()) {
        case "legendary":
            eventConfig = config.legendaryCapture;
            break;
        case "raid":
            eventConfig = config.raidWin;
            break;
        default:
            return null;
    }
    
    if (eventConfig != null && eventConfig.levelTiers != null) {
        for (ConfigGenerator.LevelTierConfig tier : eventConfig.levelTiers) {
            if (level >= tier.minLevel && level <= tier.maxLevel) {
                return eventConfig;
            }
        }
    }
    
    return eventConfig;
}
    
    /**
     * Offers only types whose event config exists and is enabled. Typing a disabled type by hand
     * still reaches giveReward, whose enabled check rejects it.
     */
    private static CompletableFuture<Suggestions> suggestRewardTypes(SuggestionsBuilder builder) {
        ConfigGenerator.PixelLootConfig config = PixelLoot.getConfig().pixelLootConfig;

        if (config.legendaryCapture != null && config.legendaryCapture.enabled) {
            builder.suggest("legendary");
        }
        if (config.raidWin != null && config.raidWin.enabled) {
            builder.suggest("raid");
        }
        return builder.buildFuture();
    }

    /**
     * Names come from Bukkit's online players, and SharedSuggestionProvider.suggest keeps only
     * those matching what has been typed so far.
     */
    private static CompletableFuture<Suggestions> suggestOnlinePlayers(SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(Bukkit.getOnlinePlayers().stream()
                .map(OfflinePlayer::getName).collect(Collectors.toList()), builder);
    }

    /**
     * Feedback goes to the command source only, built as the lang prefix, a space, the colour
     * code, then the message text.
     */
    private static void sendMessageWithPrefix(CommandSourceStack source, String message, ChatFormatting color) {
        LangConfig langConfig = PixelLoot.getLang();
        String prefix = langConfig.getLangMessage("prefix") + " ";
        // Passing false keeps this feedback from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(prefix + color + message), false);
    }

    /**
     * Checks three things in order: the player is online, the type maps to an enabled event
     * config, and a reward resolves. The first failure messages the sender in red and returns 0.
     * Success returns 1 after running the reward's commands and notifying both sides.
     */
    private static int giveReward(CommandSourceStack source, String rewardType, String rewardId, String playerName) {
        ServerPlayer targetPlayer = getTargetPlayer(source, playerName);
        if (targetPlayer == null) {
            sendMessageWithPrefix(source, "Player not found.", ChatFormatting.RED);
            return 0;
        }

        ConfigGenerator.EventConfig eventConfig = getEventConfig(rewardType);
        if (eventConfig == null || !eventConfig.enabled) {
            sendMessageWithPrefix(source, "Invalid reward type or rewards are disabled for this type.", ChatFormatting.RED);
            return 0;
        }

        ConfigGenerator.Reward reward = getReward(rewardId, eventConfig);
        if (reward == null) {
            sendMessageWithPrefix(source, "Failed to find a valid reward.", ChatFormatting.RED);
            return 0;
        }

        executeRewardCommands(reward, playerName, source, targetPlayer);

        // The success text uses the player's name as the server reports it, while the reward
        // commands get playerName exactly as typed.
        String successMessage = "Reward given successfully to " + targetPlayer.getName().getString() + ".";
        sendMessageWithPrefix(source, successMessage, ChatFormatting.GREEN);
        sendRewardMessageToPlayer(targetPlayer, source, reward.name);
        return 1;
    }

    /**
     * Fills the giverewardMessage lang template: {Sender} becomes a space plus the sender's name,
     * and {rewardname} becomes the reward's name. For example, "Given by{Sender}: {rewardname}"
     * turns into "Given by Steve: Gem".
     */
    private static void sendRewardMessageToPlayer(ServerPlayer targetPlayer, CommandSourceStack source, String rewardName) {
        LangConfig langConfig = PixelLoot.getLang();
        String messageTemplate = langConfig.getLangMessage("giverewardMessage");
        // A source with no entity, such as the console, is named Console.
        String senderName = source.getEntity() != null ? source.getEntity().getName().getString() : "Console";
        String message = messageTemplate.replace("{Sender}", " " + senderName)
                                        .replace("{rewardname}", rewardName);
    
        // The text is sent through Bukkit, so nothing arrives if Bukkit has no player with the
        // target's UUID.
        Player bukkitPlayer = Bukkit.getPlayer(targetPlayer.getUUID());
        if (bukkitPlayer != null) {
            bukkitPlayer.sendMessage(translateMessageWithPrefix(message));
        }
    }
    
    /**
     * The prefix is joined with no space between it and the message, and the whole string passes
     * through LangConfig.translateMessage in one pass.
     */
    private static String translateMessageWithPrefix(String message) {
        LangConfig langConfig = PixelLoot.getLang();
        String prefix = langConfig.getLangMessage("prefix");
        return LangConfig.translateMessage(prefix + message);
    }

    /**
     * Looks the name up among players currently on this server, so an offline player yields null.
     */
    private static ServerPlayer getTargetPlayer(CommandSourceStack source, String playerName) {
        return source.getServer().getPlayerList().getPlayerByName(playerName);
    }

    /**
     * Matching ignores case, so RAID and raid both map to raidWin. Any other type returns null,
     * which giveReward reports as invalid.
     */
    private static ConfigGenerator.EventConfig getEventConfig(String rewardType) {
        ConfigGenerator.PixelLootConfig config = PixelLoot.getConfig().pixelLootConfig;
        return switch (rewardType.toLowerCase()) {
            case "legendary" -> config.legendaryCapture;
            case "raid" -> config.raidWin;
            default -> null;
        };
    }

    /**
     * An id that is null or not a key of the rewards map falls back to a random reward instead of
     * failing, so a mistyped id still gives something. The result is null only when the map is
     * empty.
     */
    private static ConfigGenerator.Reward getReward(String rewardId, ConfigGenerator.EventConfig eventConfig) {
        return rewardId != null && eventConfig.rewards.containsKey(rewardId)
                ? eventConfig.rewards.get(rewardId)
                : getRandomReward(eventConfig);
    }

    /**
     * Draws uniformly: with four rewards, each has a 1 in 4 chance whatever its chance value. The
     * empty check comes first because nextInt(0) throws.
     */
    private static ConfigGenerator.Reward getRandomReward(ConfigGenerator.EventConfig eventConfig) {
        if (eventConfig.rewards.isEmpty()) {
            return null;
        }
        // Copies the values into a list so they can be indexed; their order is whatever order the
        // rewards map iterates in.
        return new ArrayList<>(eventConfig.rewards.values()).get(new Random().nextInt(eventConfig.rewards.size()));
    }

    /**
     * Runs each configured command in list order through RewardHandler.executeCommand, after
     * replacing every %player% with playerName as typed.
     */
    private static void executeRewardCommands(ConfigGenerator.Reward reward, String playerName, CommandSourceStack source, ServerPlayer targetPlayer) {
        reward.commands.forEach(command -> RewardHandler.executeCommand(command.replace("%player%", playerName)));
    }
}
