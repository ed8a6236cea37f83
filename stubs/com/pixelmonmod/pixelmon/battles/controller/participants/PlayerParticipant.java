// Stand-in for Pixelmon's player side of a battle.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerParticipant extends BattleParticipant {
    private final ServerPlayer player;

    public PlayerParticipant(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    @Override
    public boolean isPlayer() {
        return true;
    }

    @Override
    public Entity getEntity() {
        return player;
    }
}
