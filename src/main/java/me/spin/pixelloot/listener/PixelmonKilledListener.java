/*
 * Turns a player's win over a wild Pokémon into a kill reward. The handler takes the player and
 * the first non-null controlled Pokémon from the event, drops boss Pokémon, and checks that the
 * kill section of the config exists and is enabled. It then passes that Pokémon's level to
 * RewardHandler.handleKillEvent, which applies the level requirement and the reward. Any missing
 * piece along the way ends the handler quietly, with no reward.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.events.BeatWildPixelmonEvent;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.Objects;

import me.spin.pixelloot.config.events.KillEventConfig;
import me.spin.pixelloot.extras.RewardHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

public class PixelmonKilledListener {

    @SubscribeEvent
    public void onPixelmonKilled(BeatWildPixelmonEvent event) {

        /*
         * - Check if the event has been caused by a Pokémon (WildPixelmonParticipant)
         * - Check if the Pokémon has been killed by a player
         */

        WildPixelmonParticipant wpp = event.wpp;
        ServerPlayer player = event.player;

        /*
         * Ensure wpp and player are not null
         */
        if (wpp == null || wpp.controlledPokemon == null || player == null) return;

        // Only the first non-null wrapper counts; in a battle against several wild Pokémon the
        // others are ignored, and the reward level comes from this one.
        PixelmonWrapper wrapper = wpp.controlledPokemon.stream().filter(Objects::nonNull).findFirst().orElse(null);
        if (wrapper == null) return;

        PixelmonEntity entity = wrapper.getPixelmonEntity().orElse(null);
        if (entity == null) return;

        BossTier tier = entity.getBossTier();

        // A null tier counts as not a boss, so only a tier whose isBoss() is true stops the
        // reward.
        if (tier != null && tier.isBoss()) return;

        KillEventConfig killEventConfig = KillEventConfig.getInstance();
        if (killEventConfig == null || killEventConfig.kill == null || !killEventConfig.kill.enabled)
            return;

        /*
         * Apply pokemon level requirement and reward
         */
        RewardHandler.handleKillEvent(player, killEventConfig.kill, wrapper.getPokemonLevel());
    }
}
