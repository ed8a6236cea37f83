/*
 * When a raid ends with the raiders winning, each ally participant that is a player with a
 * non-null ServerPlayer gets the raid-win reward through RewardHandler.handleRaidWinEvent. The
 * reward is given only while the raid-win config is present and enabled.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.events.raids.EndRaidEvent;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.events.RaidWinEventConfig;
import me.spin.pixelloot.extras.RewardHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

public class RaidWinListener {

    @SubscribeEvent
    public void onRaidEnd(EndRaidEvent event) {

        if (event.didRaidersWin()) {
            event.getAllyParticipants().forEach(participant -> {
               if (participant instanceof PlayerParticipant playerParticipant) {
                   ServerPlayer player = playerParticipant.getPlayer();

                   if (player != null) {

                       // The config is fetched again for every player. The return below leaves
                       // only the lambda, so it skips the current participant rather than the
                       // whole event.
                       RaidWinEventConfig config = PixelLoot.getRaidEvent();

                       if (config == null || !config.raidWin.enabled)
                           return;

                       // No level is passed here, unlike the kill, trainer and shiny handlers.
                       RewardHandler.handleRaidWinEvent(player, config.raidWin);
                   }
               }
            });
        }
    }
}
