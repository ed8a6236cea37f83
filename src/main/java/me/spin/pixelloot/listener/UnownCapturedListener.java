/*
 * Grants configured rewards when a player successfully captures an Unown. The handler checks the
 * species and the unown config's enabled flag, then loads the player's stored data. It passes the
 * captured form name and that data to RewardHandler.handleUnownEvent, then saves the data back so
 * the handler's changes persist.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.extras.ConfigGenerator;
import me.spin.pixelloot.extras.RewardHandler;
import me.spin.pixelloot.util.JsonUtil;
import me.spin.pixelloot.util.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

public class UnownCapturedListener {
    
    @SubscribeEvent
    public static void onUnownCaptured(CaptureEvent.SuccessfulCapture event) {
        Pokemon capturedPokemon = event.getPokemon();
        
        // The null check must come first because getSpecies is called on the same object.
        if (capturedPokemon == null || !capturedPokemon.getSpecies().is(PixelmonSpecies.UNOWN)) {
            return;
        }
        
        ServerPlayer player = event.getPlayer();
        ConfigGenerator.UnownConfig unownConfig = PixelLoot.getConfig().pixelLootConfig.unown;
        
        if (!unownConfig.enabled) {
            return;
        }
        
        String unownForm = capturedPokemon.getForm().getName();
        
        PlayerData playerData = JsonUtil.loadPlayerData(player);
        // Returning here skips both the reward and the save.
        if (playerData == null) return;
        
        RewardHandler.handleUnownEvent(player, unownConfig, unownForm, playerData);
        
        JsonUtil.savePlayerData(player, playerData);
    }
}
