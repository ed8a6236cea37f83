/*
 * Rewards a player for beating an NPC trainer. When an NPC battle ends in VICTORY, the handler
 * takes the first player participant from the battle controller and the average level of the NPC's
 * party. If the trainer section of the config is enabled, it passes both to
 * RewardHandler.handleTrainerEvent.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.npc.NPCEvent;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.events.TrainerEventConfig;
import me.spin.pixelloot.extras.RewardHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

public class PixelmonTrainerBeatenListener {

    @SubscribeEvent
    public void onNPCBattleEnd(NPCEvent.EndBattle event) {
        BattleResults playerResult = event.getPlayerResults();

        // Any result other than VICTORY, including a null result, ends the handler before any
        // participant lookup.
        if (playerResult == null || playerResult != BattleResults.VICTORY)
            return;

        /*
         * Find the first player participant in the battle
         */
        PlayerParticipant playerParticipant = event.getBattleController().participants()
                .stream()
                .filter(BattleParticipant::isPlayer)
                .map(p -> (PlayerParticipant) p)
                .findFirst()
                .orElse(null);

        if (playerParticipant == null) return;

        ServerPlayer player = playerParticipant.getPlayer();

        if (player == null) return;

        // The party's average level stands in for the trainer's level in the reward's level
        // requirement. It is computed before the config check, so it is read even when the event
        // turns out to be disabled.
        int npcLevel = event.getNPC().getParty().getAverageLevel();

        TrainerEventConfig trainerEventConfig = PixelLoot.getTrainerEvent();

        if (trainerEventConfig == null || !trainerEventConfig.trainer.enabled)
            return;

        RewardHandler.handleTrainerEvent(player, trainerEventConfig.trainer, npcLevel);
    }
}
