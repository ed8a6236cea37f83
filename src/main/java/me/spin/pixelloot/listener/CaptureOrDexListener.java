/*
 * Turns a successful ball capture, or a Pokédex entry reaching CAUGHT, into set progress for the
 * capturing player. Both event handlers pass to handle, which drops a repeat of the same player
 * and Pokémon seen within 1.5 seconds, so a capture that raises both events counts once. handle
 * then loads the player's saved data and walks every configured set, resetting completed
 * repeatable sets and recording matching entries through SetEntryMatcher. For each newly recorded
 * entry it saves the data, asks RewardHandler about completion, and sends a capture animation
 * packet to players with the custom UI. RECENT_CAPTURES is static, so every instance of the
 * listener shares it.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokedex.event.PokedexEvent;
import com.pixelmonmod.pixelmon.api.pokedex.status.PokedexRegistrationStatus;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.extras.RewardHandler;
import me.spin.pixelloot.network.PixelLootNetwork;
import me.spin.pixelloot.network.SetCaptureAnimationPayload;
import me.spin.pixelloot.util.JsonUtil;
import me.spin.pixelloot.util.PlayerData;
import me.spin.pixelloot.util.SetEntryMatcher;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class CaptureOrDexListener {
    /**
     * Two handle calls for the same player and Pokémon closer together than this many milliseconds
     * count as one capture.
     */
    private static final long DUPLICATE_WINDOW_MS = 1500L;
    /**
     * Last time handle saw each player and Pokémon pair; a concurrent map because it is static and
     * written on each call.
     */
    private static final Map<CaptureKey, Long> RECENT_CAPTURES = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void onSuccessfulCapture(CaptureEvent.SuccessfulCapture e) {
        ServerPlayer player = e.getPlayer();
        // When the event names no player, the Pokémon's owner is treated as the capturer.
        if (player == null && e.getPokemon() != null) {
            player = e.getPokemon().getOwnerPlayer();
        }
        PixelLoot.LOGGER.info("[PixelLoot] SuccessfulCapture: {} by {}",
                safeSpecies(e.getPokemon()), safeName(player));
        handle(player, e.getPokemon());
    }

    @SubscribeEvent
    public void onPokedexPost(PokedexEvent.Post e) {
        // Pokédex updates to any status other than CAUGHT are ignored.
        if (e.getNewStatus() != PokedexRegistrationStatus.CAUGHT) return;
        PixelLoot.LOGGER.info("[PixelLoot] DexPost: status={} cause={} {} by {}",
                e.getNewStatus(), e.getCause(), safeSpecies(e.getPokemon()), safeName(e.getPlayer()));
        handle(e.getPlayer(), e.getPokemon());
    }

    private static String safeName(ServerPlayer p) { return p == null ? "null" : p.getGameProfile().getName(); }
    private static String safeSpecies(Pokemon p) { return p == null ? "null" : p.getSpecies().getName(); }

    private void handle(ServerPlayer player, Pokemon p) {
        if (player == null || p == null) return;
        // isDuplicate stores the new timestamp even when it reports a duplicate, so a steady
        // stream of repeats stays suppressed.
        if (isDuplicate(player.getUUID(), p.getUUID())) {
            return;
        }

        String species = p.getSpecies().getName();
        // These fallbacks feed only the progress log line below; matching is left to
        // SetEntryMatcher.
        String form    = p.getForm() != null ? p.getForm().getName() : "Base";
        String palette = p.getPalette() != null ? p.getPalette().getName() : "None";

        SetsConfigManager setsConfig = PixelLoot.getSets();
        if (setsConfig == null || setsConfig.pixelLootSetsConfig == null) return;

        PlayerData playerData = JsonUtil.loadPlayerData(player);
        if (playerData == null) return;
        setsConfig.pixelLootSetsConfig.sets.forEach((setId, set) -> {
            if (set == null || set.pokemon == null) return;

            PlayerData.SetProgress progress = playerData.getSetsProgress()
                    .computeIfAbsent(setId, k -> new PlayerData.SetProgress());

            // A completed set is skipped unless repeatable; a repeatable one is reset first, so
            // this capture opens a new round.
            if (progress.isCompletedSet()) {
                if (!set.repeatable) return;
                progress.resetForRepeatableSet();
            }

            for (SetsConfigManager.PokemonEntry e : set.pokemon) {
                if (!SetEntryMatcher.matches(e, p)) continue;
                // An entry that does not record new progress (markCaptured returns false) triggers
                // no save, reward check or packet.
                if (!SetEntryMatcher.markCaptured(progress, e, p)) continue;

                // Saving happens per recorded entry, so one capture that fills several entries
                // saves and notifies once for each.
                JsonUtil.savePlayerData(player, playerData);
                boolean completed = RewardHandler.handleSetCompletion(player, playerData, setId, progress, set);

                PixelLoot.LOGGER.info("[PixelLoot] Progress +1 for set {} entry {}: {} [{} / {}] aura={}",
                        setId, e.id, species, form, palette, e.aura);

                if (PixelLootNetwork.hasCustomUi(player)) {
                    var sprite = PixelLootNetwork.createPokemonSprite(p);
                    String pokemonName = (e.displayName != null) ? e.displayName : e.name;
                    String animType = PixelLoot.getGui().captureAnimationType;
                    PacketDistributor.sendToPlayer(player,
                            new SetCaptureAnimationPayload(animType, set.name, pokemonName, sprite,
                                    completed || progress.isCompletedSet()));
                }
            }
        });
    }

    private static boolean isDuplicate(UUID playerId, UUID pokemonId) {
        long now = System.currentTimeMillis();
        CaptureKey key = new CaptureKey(playerId, pokemonId);
        Long previous = RECENT_CAPTURES.put(key, now);
        // Old keys are pruned only once the map grows past 2048 entries; stale keys left before
        // then do no harm because the age check below still applies.
        if (RECENT_CAPTURES.size() > 2048) {
            RECENT_CAPTURES.entrySet().removeIf(entry -> now - entry.getValue() > DUPLICATE_WINDOW_MS);
        }
        // Example: a call at t=1000 finds nothing and returns false; at t=2000 it finds 1000, 1000
        // < 1500, so true, and stores 2000; at t=4000 it finds 2000, 2000 is not < 1500, so false.
        return previous != null && now - previous < DUPLICATE_WINDOW_MS;
    }

    /**
     * A record, so two keys with the same UUIDs are equal and hash alike in the map.
     */
    private record CaptureKey(UUID playerId, UUID pokemonId) {}
}
