/*
 * Pays boss-tier rewards to players who defeat a wild boss Pokémon. Two routes reach
 * handleBossDefeat: BeatWildPixelmonEvent directly, and BattleEndEvent, which pairs each defeated
 * wild boss participant with every winning player who was its opponent. handleBossDefeat reads the
 * boss tier from the participant's Pokémon, maps its ID or name to a key of the configured tiers,
 * and skips a reward already paid to the same player, participant and tier within five seconds, so
 * both routes firing for one battle pay once. recentBossRewards is a plain HashMap held per
 * listener instance.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.BeatWildPixelmonEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.events.BossEventConfig;
import me.spin.pixelloot.extras.RewardHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

public class PixelmonBossDefeatedListener {
    /**
     * A repeat reward is blocked when it comes this many milliseconds or fewer after the last one
     * for the same key.
     */
    private static final long DUPLICATE_REWARD_WINDOW_MS = 5000L;

    private final Map<String, Long> recentBossRewards = new HashMap<>();

    @SubscribeEvent
    public void onBossDefeated(BeatWildPixelmonEvent event) {
        WildPixelmonParticipant wpp = event.wpp;
        ServerPlayer player = event.player;
        if (wpp == null || player == null) return;

        handleBossDefeat(player, wpp);
    }

    @SubscribeEvent
    public void onBattleEnd(BattleEndEvent event) {
        // Abnormal endings and battles with no recorded results pay nothing.
        if (event.isAbnormal() || event.getResults() == null || event.getResults().isEmpty()) return;

        for (Map.Entry<BattleParticipant, BattleResults> defeatedEntry : event.getResults().entrySet()) {
            if (!(defeatedEntry.getKey() instanceof WildPixelmonParticipant wpp)) continue;
            if (defeatedEntry.getValue() != BattleResults.DEFEAT) continue;
            // Participants with no boss Pokémon are skipped before searching for winners.
            if (findBossTier(wpp).isEmpty()) continue;

            // Scans the same results for winners, so each winning player who faced this boss is
            // handled, not just the first.
            for (Map.Entry<BattleParticipant, BattleResults> winnerEntry : event.getResults().entrySet()) {
                BattleParticipant winner = winnerEntry.getKey();
                if (winnerEntry.getValue() != BattleResults.VICTORY) continue;
                // Only players on the boss's opposing side count as its defeaters.
                if (!winner.isPlayer() || !wpp.getOpponents().contains(winner)) continue;

                if (winner.getEntity() instanceof ServerPlayer player) {
                    handleBossDefeat(player, wpp);
                }
            }
        }
    }

    private void handleBossDefeat(ServerPlayer player, WildPixelmonParticipant wpp) {
        Optional<BossTier> bossTierOpt = findBossTier(wpp);
        if (bossTierOpt.isEmpty()) return;

        BossEventConfig config = PixelLoot.getBossEvent();
        if (config == null || config.tiers == null || config.tiers.isEmpty()) return;

        BossTier tier = bossTierOpt.get();
        String tierName = resolveConfiguredTierName(tier, config);
        // A boss whose tier has no matching config key is logged and paid nothing.
        if (tierName == null) {
            PixelLoot.LOGGER.warn("Boss {} was defeated by {}, but no matching boss tier exists in boss.yml.", describeTier(tier), player.getName().getString());
            return;
        }

        // Checked after the tier is resolved, so the dedup key uses the configured tier name; the
        // check also records this reward's time.
        if (wasRecentlyRewarded(player, wpp, tierName)) return;

        RewardHandler.handleBossEvent(player, tierName, config.tiers.get(tierName));
    }

    private Optional<BossTier> findBossTier(WildPixelmonParticipant wpp) {
        // Pokémon in controlledPokemon are searched before allPokemon, and the first boss tier
        // found wins.
        if (wpp.controlledPokemon != null) {
            Optional<BossTier> tier = findBossTier(wpp.controlledPokemon);
            if (tier.isPresent()) return tier;
        }

        if (wpp.allPokemon != null) {
            for (PixelmonWrapper wrapper : wpp.allPokemon) {
                Optional<BossTier> tier = findBossTier(wrapper);
                if (tier.isPresent()) return tier;
            }
        }

        return Optional.empty();
    }

    /**
     * Checks each wrapper in order and returns the first boss tier found.
     */
    private Optional<BossTier> findBossTier(List<PixelmonWrapper> wrappers) {
        for (PixelmonWrapper wrapper : wrappers) {
            Optional<BossTier> tier = findBossTier(wrapper);
            if (tier.isPresent()) return tier;
        }
        return Optional.empty();
    }

    private Optional<BossTier> findBossTier(PixelmonWrapper wrapper) {
        if (wrapper == null) return Optional.empty();

        // Prefers the wrapper's Pixelmon entity and falls back to getEntity when that is absent.
        PixelmonEntity entity = wrapper.getPixelmonEntity().orElse(null);
        if (entity == null) entity = wrapper.getEntity();
        if (entity == null) return Optional.empty();

        BossTier tier = entity.getBossTier();
        // A tier that reports it is not a boss counts as no boss.
        return tier != null && tier.isBoss() ? Optional.of(tier) : Optional.empty();
    }

    private String resolveConfiguredTierName(BossTier tier, BossEventConfig config) {
        // Candidates are tried in order, normalized ID first and then name, and the first one
        // present in the config wins.
        List<String> candidates = new ArrayList<>();
        addCandidate(candidates, tier.getID());
        addCandidate(candidates, tier.getName());

        // "haunted" and "spooky" stand in for each other, each added after the other, so a config
        // may use either name.
        if (candidates.contains("haunted")) addCandidate(candidates, "spooky");
        if (candidates.contains("spooky")) addCandidate(candidates, "haunted");

        for (String candidate : candidates) {
            if (config.tiers.containsKey(candidate)) return candidate;
        }

        return null;
    }

    private void addCandidate(List<String> candidates, String tierName) {
        String normalized = normalizeTierName(tierName);
        if (!normalized.isEmpty() && !candidates.contains(normalized)) candidates.add(normalized);
    }

    private String normalizeTierName(String tierName) {
        if (tierName == null) return "";
        String normalized = tierName.toLowerCase(Locale.ROOT).trim();
        // Keeps only the text after the last '.' and then after the last ':'; "Boss.Ultimate-Tier"
        // becomes "ultimate_tier".
        if (normalized.contains(".")) normalized = normalized.substring(normalized.lastIndexOf('.') + 1);
        if (normalized.contains(":")) normalized = normalized.substring(normalized.lastIndexOf(':') + 1);
        return normalized.replace('-', '_').replace(' ', '_');
    }

    private boolean wasRecentlyRewarded(ServerPlayer player, WildPixelmonParticipant wpp, String tierName) {
        long now = System.currentTimeMillis();
        // Expired entries are pruned on every call before the lookup.
        recentBossRewards.entrySet().removeIf(entry -> now - entry.getValue() > DUPLICATE_REWARD_WINDOW_MS);

        // The key joins player UUID, participant ID and tier name, so different players or bosses
        // never block each other.
        String key = player.getUUID() + ":" + wpp.getUniqueId() + ":" + tierName;
        Long lastReward = recentBossRewards.put(key, now);
        // Example: a reward at t=0 returns false; at t=3000 it returns true and stores 3000; at
        // t=9000 that entry is 6000 old and pruned, so it returns false.
        return lastReward != null && now - lastReward <= DUPLICATE_REWARD_WINDOW_MS;
    }

    private String describeTier(BossTier tier) {
        return tier.getID() + " (" + tier.getName() + ")";
    }
}
