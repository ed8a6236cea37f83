/*
 * Picks and hands out command-based rewards when a player triggers a game event. Each event
 * handler checks the config's enabled flag and a percentage roll, loads the player's stored data
 * to filter rewards by permission, picks one reward by weight, runs its commands through the
 * server's command dispatcher, and then messages the player. Unown milestones and set completion
 * use the same pick-and-run path but record progress in the PlayerData they are given. The shared
 * helpers look up the running server on every call. With no server, a command is only logged as a
 * warning and a message is silently dropped.
 */
package me.spin.pixelloot.extras;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.LangConfig;
import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.config.events.BossEventConfig;
import me.spin.pixelloot.config.events.CaptureEventConfig;
import me.spin.pixelloot.config.events.KillEventConfig;
import me.spin.pixelloot.config.events.LegendaryCaptureEventConfig;
import me.spin.pixelloot.config.events.RaidWinEventConfig;
import me.spin.pixelloot.config.events.ShinyCaptureEventConfig;
import me.spin.pixelloot.config.events.TrainerEventConfig;
import me.spin.pixelloot.util.JsonUtil;
import me.spin.pixelloot.util.PlayerData;
import me.spin.pixelloot.util.SetEntryMatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class RewardHandler {
	private static final Map<String, Set<String>> playerUnownCaptures = new HashMap<>();
	private static final Map<String, Set<String>> playerMilestonesTriggered = new HashMap<>();

	/**
	 * Runs at most one reward per call. The level picks a tier, the player's permissions narrow
	 * that tier's rewards, and a weighted draw chooses among what is left.
	 */
	public static void handleKillEvent(ServerPlayer player, KillEventConfig.EventConfig killConfig, int level) {
		if (!killConfig.enabled) {
			return;
		}

		// Math.random() * 100 lies in [0, 100), so a chance of 25 passes about a quarter of the
		// time, 100 always passes and 0 never does.
		double roll = Math.random() * 100;
		if (roll >= killConfig.chance) {
			return;
		}

		// Player data is loaded only after the roll succeeds, so most calls skip the file read.
		PlayerData playerData = JsonUtil.loadPlayerData(player);

		// Tier ranges are inclusive at both ends, and the first tier in list order wins. With
		// tiers 1–50 and 40–100, level 45 falls in the first.
		KillEventConfig.LevelTierConfig matchingTier = killConfig.levelTiers.stream()
				.filter(tier -> level >= tier.minLevel && level <= tier.maxLevel)
				.findFirst()
				.orElse(null);

		if (matchingTier == null) {
			return;
		}

		List<KillEventConfig.Reward> eligibleRewards = matchingTier.rewards.values().stream()
				.filter(reward -> hasRewardPermission(playerData, reward.permission))
				.collect(Collectors.toList());

		if (eligibleRewards.isEmpty()) {
			return;
		}

		// Weighted pick: with eligible chances 50, 30 and 20 the total is 100. A random value of
		// 65 becomes 15 after the first reward and −15 after the second, so the second reward is
		// chosen.
		double totalWeight = eligibleRewards.stream().mapToDouble(reward -> reward.chance).sum();
		double randomValue = Math.random() * totalWeight;

		for (KillEventConfig.Reward reward : eligibleRewards) {
			randomValue -= reward.chance;
			// Using <= 0 rather than < 0 lets the draw land on a reward even when the running
			// value reaches exactly zero.
			if (randomValue <= 0) {
				executeCommands(reward.commands, player);
				LangConfig langConfig = PixelLoot.getLang();
				// The prefix is translated on its own, then translated again as part of the full
				// message, and sendPlayerMessage applies translateMessage once more.
				String prefix = LangConfig.translateMessage(langConfig.getLangMessage("prefix")) + " ";
				// Kill uses the killMessage field directly, while most other handlers look their
				// text up by key through getLangMessage.
				String rawMessage = langConfig.killMessage;
				String messageWithPlaceholder = rawMessage.replace("{rewardname}", reward.name);
				String formattedMessage = LangConfig.translateMessage(prefix + messageWithPlaceholder);
				sendPlayerMessage(player.getName().getString(), formattedMessage);
				// Stopping here keeps the draw to a single reward even if later entries would also
				// drive the value below zero.
				break;
			}
		}
	}

	/**
	 * Same flow as the kill handler, but with the capture config's tiers and the captureMessage
	 * text.
	 */
	public static void handleCaptureEvent(ServerPlayer player, CaptureEventConfig.EventConfig captureConfig, int level) {
		if (!captureConfig.enabled) {
			return;
		}

		double roll = Math.random() * 100;
		if (roll >= captureConfig.chance) {
			return;
		}

		PlayerData playerData = JsonUtil.loadPlayerData(player);

		CaptureEventConfig.LevelTierConfig matchingTier = captureConfig.levelTiers.stream()
				.filter(tier -> level >= tier.minLevel && level <= tier.maxLevel)
				.findFirst()
				.orElse(null);

		if (matchingTier == null) {
			return;
		}

		List<CaptureEventConfig.Reward> eligibleRewards = matchingTier.rewards.values().stream()
				.filter(reward -> hasRewardPermission(playerData, reward.permission))
				.collect(Collectors.toList());

		if (eligibleRewards.isEmpty()) {
			return;
		}

		double totalWeight = eligibleRewards.stream().mapToDouble(reward -> reward.chance).sum();
		double randomValue = Math.random() * totalWeight;

		for (CaptureEventConfig.Reward reward : eligibleRewards) {
			randomValue -= reward.chance;
			if (randomValue <= 0) {
				executeCommands(reward.commands, player);
				LangConfig langConfig = PixelLoot.getLang();
				String prefix = LangConfig.translateMessage(langConfig.getLangMessage("prefix")) + " ";
				String rawMessage = langConfig.captureMessage;
				String messageWithPlaceholder = rawMessage.replace("{rewardname}", reward.name);
				String formattedMessage = LangConfig.translateMessage(prefix + messageWithPlaceholder);
				sendPlayerMessage(player.getName().getString(), formattedMessage);
				break;
			}
		}
	}

	/**
	 * Same tiered flow, with the message read by the key "trainer-message".
	 */
	public static void handleTrainerEvent(ServerPlayer player, TrainerEventConfig.EventConfig trainerConfig, int level) {
		if (!trainerConfig.enabled) {
			return;
		}

		double roll = Math.random() * 100;
		if (roll >= trainerConfig.chance) {
			return;
		}

		PlayerData playerData = JsonUtil.loadPlayerData(player);

		TrainerEventConfig.LevelTierConfig matchingTier = trainerConfig.levelTiers.stream()
				.filter(tier -> level >= tier.minLevel && level <= tier.maxLevel)
				.findFirst()
				.orElse(null);

		if (matchingTier == null) {
			return;
		}

		List<TrainerEventConfig.Reward> eligibleRewards = matchingTier.rewards.values().stream()
				.filter(reward -> hasRewardPermission(playerData, reward.permission))
				.collect(Collectors.toList());

		if (eligibleRewards.isEmpty()) {
			return;
		}

		double totalWeight = eligibleRewards.stream().mapToDouble(reward -> reward.chance).sum();
		double randomValue = Math.random() * totalWeight;

		for (TrainerEventConfig.Reward reward : eligibleRewards) {
			randomValue -= reward.chance;
			if (randomValue <= 0) {
				executeCommands(reward.commands, player);
				LangConfig langConfig = PixelLoot.getLang();
				String prefix = LangConfig.translateMessage(langConfig.getLangMessage("prefix")) + " ";
				String rawMessage = langConfig.getLangMessage("trainer-message");
				String messageWithPlaceholder = rawMessage.replace("{rewardname}", reward.name);
				String formattedMessage = LangConfig.translateMessage(prefix + messageWithPlaceholder);
				sendPlayerMessage(player.getName().getString(), formattedMessage);
				break;
			}
		}
	}

	/**
	 * A boss tier has no level tiers, so its reward map is used directly. A null config is treated
	 * the same as a disabled one.
	 */
	public static void handleBossEvent(ServerPlayer player, String bossTier, BossEventConfig.EventConfig tierConfig) {
		if (tierConfig == null || !tierConfig.enabled) {
			return;
		}

		double roll = Math.random() * 100;
		if (roll >= tierConfig.chance) {
			return;
		}

		// Returning early on an empty reward map avoids loading player data when there is nothing
		// to give.
		if (tierConfig.rewards.isEmpty()) {
			return;
		}

		PlayerData playerData = JsonUtil.loadPlayerData(player);

		List<BossEventConfig.Reward> eligibleRewards = tierConfig.rewards.values().stream()
				.filter(reward -> hasRewardPermission(playerData, reward.permission))
				.collect(Collectors.toList());

		if (eligibleRewards.isEmpty()) {
			return;
		}

		double totalWeight = eligibleRewards.stream().mapToDouble(reward -> reward.chance).sum();
		// Rewards can be eligible yet have a total weight of zero or less, and in that case
		// nothing is given.
		if (totalWeight <= 0) {
			return;
		}

		double randomValue = Math.random() * totalWeight;
		for (BossEventConfig.Reward reward : eligibleRewards) {
			randomValue -= reward.chance;
			if (randomValue <= 0) {
				executeCommands(reward.commands, player);
				LangConfig langConfig = PixelLoot.getLang();
				String prefix = LangConfig.translateMessage(langConfig.getLangMessage("prefix")) + " ";
				String rawMessage = langConfig.getLangMessage("boss-message");
				// {bossTier} is filled with the tier name with only its first letter upper-cased,
				// so "legendary" is shown as "Legendary".
				String messageWithPlaceholder = rawMessage.replace("{rewardname}", reward.name).replace("{bossTier}", capitalizeFirstLetter(bossTier));
				String formattedMessage = LangConfig.translateMessage(prefix + messageWithPlaceholder);
				sendPlayerMessage(player.getName().getString(), formattedMessage);
				break;
			}
		}
	}

	/**
	 * Takes no level and has no tiers, so the whole reward map is filtered by permission.
	 */
	public static void handleLegendaryCaptureEvent(ServerPlayer player,
			LegendaryCaptureEventConfig.EventConfig legendaryCaptureConfig) {

		if (!legendaryCaptureConfig.enabled) {
			return;
		}

		double roll = Math.random() * 100;
		if (roll >= legendaryCaptureConfig.chance) {
			return;
		}

		PlayerData playerData = JsonUtil.loadPlayerData(player);

		List<LegendaryCaptureEventConfig.Reward> eligibleRewards = legendaryCaptureConfig.rewards.values().stream()
				.filter(reward -> hasRewardPermission(playerData, reward.permission))
				.collect(Collectors.toList());

		// When no reward is eligible, the total is 0 and the loop has nothing to run, so no reward
		// or message is given.
		double totalWeight = eligibleRewards.stream().mapToDouble(reward -> reward.chance).sum();
		double randomValue = Math.random() * totalWeight;

		for (LegendaryCaptureEventConfig.Reward reward : eligibleRewards) {
			randomValue -= reward.chance;
			if (randomValue <= 0) {
				executeCommands(reward.commands, player);
				LangConfig langConfig = PixelLoot.getLang();
				String prefix = LangConfig.translateMessage(langConfig.getLangMessage("prefix")) + " ";
				String rawMessage = langConfig.getLangMessage("legendaryCapture-message");
				String messageWithPlaceholder = rawMessage.replace("{rewardname}", reward.name);
				String formattedMessage = LangConfig.translateMessage(prefix + messageWithPlaceholder);
				sendPlayerMessage(player.getName().getString(), formattedMessage);
				break;
			}
		}
	}

	/**
	 * The level is matched against the shiny config's own tiers, in the same first-match way as
	 * the other tiered handlers.
	 */
	public static void handleShinyCaptureEvent(ServerPlayer player,
			ShinyCaptureEventConfig.EventConfig shinyCaptureConfig, int level) {

		if (!shinyCaptureConfig.enabled) {
			return;
		}

		double roll = Math.random() * 100;
		if (roll >= shinyCaptureConfig.chance) {
			return;
		}

		PlayerData playerData = JsonUtil.loadPlayerData(player);

		ShinyCaptureEventConfig.LevelTierConfig matchingTier = shinyCaptureConfig.levelTiers.stream()
				.filter(tier -> level >= tier.minLevel && level <= tier.maxLevel)
				.findFirst()
				.orElse(null);

		if (matchingTier == null) {
			return;
		}

		List<ShinyCaptureEventConfig.Reward> eligibleRewards = matchingTier.rewards.values().stream()
				.filter(reward -> hasRewardPermission(playerData, reward.permission))
				.collect(Collectors.toList());

		if (eligibleRewards.isEmpty()) {
			return;
		}

		double totalWeight = eligibleRewards.stream().mapToDouble(reward -> reward.chance).sum();
		double randomValue = Math.random() * totalWeight;

		for (ShinyCaptureEventConfig.Reward reward : eligibleRewards) {
			randomValue -= reward.chance;
			if (randomValue <= 0) {
				executeCommands(reward.commands, player);
				LangConfig langConfig = PixelLoot.getLang();
				String prefix = LangConfig.translateMessage(langConfig.getLangMessage("prefix")) + " ";
				String rawMessage = langConfig.getLangMessage("shinyCapture-message");
				String messageWithPlaceholder = rawMessage.replace("{rewardname}", reward.name);
				String formattedMessage = LangConfig.translateMessage(prefix + messageWithPlaceholder);
				sendPlayerMessage(player.getName().getString(), formattedMessage);
				break;
			}
		}
	}

	/**
	 * Untiered like the boss handler, with the message read by the key "raidWinmessage".
	 */
	public static void handleRaidWinEvent(ServerPlayer player, RaidWinEventConfig.EventConfig raidWinConfig) {
		if (!raidWinConfig.enabled) {
			return;
		}

		double roll = Math.random() * 100;
		if (roll >= raidWinConfig.chance) {
			return;
		}

		PlayerData playerData = JsonUtil.loadPlayerData(player);

		List<RaidWinEventConfig.Reward> eligibleRewards = raidWinConfig.rewards.values().stream()
				.filter(reward -> hasRewardPermission(playerData, reward.permission))
				.collect(Collectors.toList());

		if (eligibleRewards.isEmpty()) {
			return;
		}

		double totalWeight = eligibleRewards.stream().mapToDouble(reward -> reward.chance).sum();
		double randomValue = Math.random() * totalWeight;

		for (RaidWinEventConfig.Reward reward : eligibleRewards) {
			randomValue -= reward.chance;
			if (randomValue <= 0) {
				executeCommands(reward.commands, player);
				LangConfig langConfig = PixelLoot.getLang();
				String prefix = LangConfig.translateMessage(langConfig.getLangMessage("prefix")) + " ";
				String rawMessage = langConfig.getLangMessage("raidWinmessage");
				String messageWithPlaceholder = rawMessage.replace("{rewardname}", reward.name);
				String formattedMessage = LangConfig.translateMessage(prefix + messageWithPlaceholder);
				sendPlayerMessage(player.getName().getString(), formattedMessage);
				break;
			}
		}
	}

	/**
	 * Records the captured Unown form. Each milestone is given once, when the number of distinct
	 * forms first reaches its amountToCatch: it is marked completed and one of its rewards is picked
	 * by weight. The caller saves the player data.
	 */
	public static void handleUnownEvent(ServerPlayer player, ConfigGenerator.UnownConfig unownConfig, String form,
			PlayerData playerData) {
		if (!unownConfig.enabled) {
			return;
		}

		double roll = Math.random() * 100;
		if (roll >= unownConfig.chance) {
			return;
		}

		// The form is recorded before milestones are checked, so the form just caught counts
		// toward them. Forms are counted as distinct entries in the player's captured set.
		playerData.addCapturedUnown(form);
		int distinctForms = playerData.getCapturedUnowns().size();

		unownConfig.milestones.forEach((milestoneId, milestone) -> {
			// A milestone fires once the count reaches its amountToCatch and it is not yet
			// completed. A player who skips past several thresholds gets each of them in this same
			// pass.
			if (distinctForms < milestone.amountToCatch || playerData.getCompletedMilestones().contains(milestoneId)) {
				return;
			}
			// The milestone is marked completed before the reward is drawn, so it stays completed
			// even when the draw returns no reward.
			playerData.addCompletedMilestone(milestoneId);

			ConfigGenerator.Reward reward = selectRandomReward(milestone.rewards);
			if (reward == null) {
				return;
			}
			executeCommands(reward.commands, player);
			LangConfig langConfig = PixelLoot.getLang();
			String prefix = LangConfig.translateMessage(langConfig.getLangMessage("prefix")) + " ";
			String rawMessage = langConfig.getLangMessage("unownmilestonemessage");
			// {milestone} shows the required count, for example "10", not the milestone's id.
			String messageWithPlaceholder = rawMessage.replace("{milestone}", String.valueOf(milestone.amountToCatch))
					.replace("{rewardname}", reward.name);
			sendPlayerMessage(player.getName().getString(), LangConfig.translateMessage(prefix + messageWithPlaceholder));
		});
	}

	/**
	 * Returns true only when the set is completed by this call. A finished non-repeatable set, a
	 * missing permission or an incomplete capture list all return false.
	 */
	public static boolean handleSetCompletion(ServerPlayer player, PlayerData playerData, String setId,
			PlayerData.SetProgress progress,
			SetsConfigManager.SetConfig setConfig) {
		if (progress.isCompletedSet() && !setConfig.repeatable) {
			return false;
		}

		// A null permission, or "none" in any letter case, means the set is open to everyone.
		if (setConfig.permission != null && !"none".equalsIgnoreCase(setConfig.permission)) {
			if (!playerData.getPermissions().contains(setConfig.permission)) {
				// The set's own errorMessage is sent as-is, without the language prefix.
				sendPlayerMessage(player.getName().getString(), setConfig.errorMessage);
				return false;
			}
		}

		boolean allCaptured = SetEntryMatcher.allCaptured(progress, setConfig.pokemon);

		if (allCaptured) {
			// Completion is recorded and saved before any reward command runs, so a command that
			// fails cannot leave the set unmarked.
			progress.setCompletedSet(true);
			playerData.getSetsProgress().put(setId, progress);
			JsonUtil.savePlayerData(player, playerData);

			// Rewards are drawn from a copy without replacement. With rewardAmount 2 and three
			// rewards, the player gets two different ones, and the loop stops early if the rewards
			// run out.
			List<SetsConfigManager.Reward> remainingRewards = new ArrayList<>(setConfig.rewards.values());
			for (int i = 0; i < setConfig.rewardAmount && !remainingRewards.isEmpty(); i++) {
				SetsConfigManager.Reward selectedReward = selectRandomSetReward(remainingRewards);
				if (selectedReward != null) {
					// Set reward commands fill in {player}, while executeCommands fills in
					// %player%.
					selectedReward.command.forEach(cmd -> executeCommand(cmd.replace("{player}", player.getName().getString())));
					remainingRewards.remove(selectedReward);
					sendMessageWithReward(player, setConfig, selectedReward);
				}
			}
			return true;
		}

		return false;
	}

	private static void sendMessageWithReward(ServerPlayer player, SetsConfigManager.SetConfig setConfig,
			SetsConfigManager.Reward reward) {
		LangConfig langConfig = PixelLoot.getLang();
		String prefix = LangConfig.translateMessage(langConfig.getLangMessage("prefix")) + " ";
		// The template comes from the set config, not the language file. It fills {setName} and
		// {rewardName}, with a capital N.
		String messageTemplate = setConfig.message.replace("{setName}", setConfig.name).replace("{rewardName}",
				reward.name);
		String formattedMessage = LangConfig.translateMessage(prefix + messageTemplate);
		sendPlayerMessage(player.getName().getString(), formattedMessage);
	}

	private static SetsConfigManager.Reward selectRandomSetReward(List<SetsConfigManager.Reward> rewards) {
		if (rewards.isEmpty()) {
			return null;
		}

		double totalChance = rewards.stream().mapToDouble(r -> r.chance).sum();
		double randomValue = Math.random() * totalChance;

		for (SetsConfigManager.Reward reward : rewards) {
			randomValue -= reward.chance;
			if (randomValue <= 0) {
				return reward;
			}
		}

		// If floating-point rounding leaves the value slightly above zero after every reward, the
		// last reward is returned, so a non-empty list always yields one.
		return rewards.get(rewards.size() - 1);
	}

	/**
	 * A reward whose permission is exactly "none" is open to everyone. Any other value must appear
	 * in the player's stored permissions; without readable player data there are none.
	 */
	private static boolean hasRewardPermission(PlayerData playerData, String permission) {
		return "none".equals(permission) || playerData != null && playerData.getPermissions().contains(permission);
	}

	public static void executeCommands(List<String> commands, ServerPlayer player) {
		if (player != null) {
			executeCommands(commands, player.getName().getString());
		}
	}

	/**
	 * Commands run one after another in list order, each handled on its own by executeCommand.
	 */
	public static void executeCommands(List<String> commands, String playerName) {
		for (String command : commands) {
			executeCommand(command.replace("%player%", playerName));
		}
	}

	/**
	 * Null when no server runs or no online player has that name, ignoring case.
	 */
	public static ServerPlayer getTargetPlayer(String playerName) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		return server == null ? null : server.getPlayerList().getPlayerByName(playerName);
	}

	// Weighted random pick based on each reward's chance
	public static ConfigGenerator.Reward selectRandomReward(Map<String, ConfigGenerator.Reward> rewards) {
		double totalWeight = rewards.values().stream().mapToDouble(r -> r.chance).sum();
		double randomValue = Math.random() * totalWeight;

		for (ConfigGenerator.Reward reward : rewards.values()) {
			randomValue -= reward.chance;
			if (randomValue <= 0) {
				return reward;
			}
		}
		return null;
	}

	public static void executeCommand(String command) {
		PixelLoot.getLogger().info("Executing command: " + command);
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

		if (server != null) {
			try {
				// Commands run with the server's own command source, not the player's, so they are
				// not limited by that player's permissions.
				CommandSourceStack commandSourceStack = server.createCommandSourceStack();
				ParseResults<CommandSourceStack> parseResults = server
						.getCommands()
						.getDispatcher()
						.parse(new StringReader(command), commandSourceStack);
				server.getCommands().getDispatcher().execute(parseResults);
			} catch (CommandSyntaxException e) {
				PixelLoot.getLogger().error("Command syntax error: " + e.getMessage());
			}
		} else {
			PixelLoot.getLogger().warn("Server instance is null. Unable to execute command: " + command);
		}
	}

	/**
	 * The player is found again by name on each call. If they have gone offline since the event,
	 * the message is dropped without any log entry.
	 */
	public static void sendPlayerMessage(String playerName, String message) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server != null) {
			ServerPlayer player = server.getPlayerList().getPlayerByName(playerName);
			if (player != null) {
				player.displayClientMessage(Component.literal(LangConfig.translateMessage(message)), false);
			}
		}
	}

	public static String capitalizeFirstLetter(String input) {
		if (input == null || input.isEmpty()) {
			return input;
		}
		// Only the first character changes, using the default locale's rules, so "mega boss"
		// becomes "Mega boss".
		return input.substring(0, 1).toUpperCase() + input.substring(1);
	}
}
