// Stand-in for Pixelmon's NPC events: a battle with an NPC trainer ended.
package com.pixelmonmod.pixelmon.api.events.npc;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.entities.npcs.NPCTrainer;

import net.neoforged.bus.api.Event;

public abstract class NPCEvent extends Event {
    private final NPCTrainer npc;

    protected NPCEvent(NPCTrainer npc) {
        this.npc = npc;
    }

    public NPCTrainer getNPC() {
        return npc;
    }

    public static class EndBattle extends NPCEvent {
        private final BattleController battleController;
        private final BattleResults playerResults;

        public EndBattle(NPCTrainer npc, BattleController battleController, BattleResults playerResults) {
            super(npc);
            this.battleController = battleController;
            this.playerResults = playerResults;
        }

        public BattleController getBattleController() {
            return battleController;
        }

        public BattleResults getPlayerResults() {
            return playerResults;
        }
    }
}
