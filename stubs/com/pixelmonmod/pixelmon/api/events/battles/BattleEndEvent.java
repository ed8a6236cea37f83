// Stand-in for Pixelmon's event: a battle ended with each participant's result.
package com.pixelmonmod.pixelmon.api.events.battles;

import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import java.util.Map;

import net.neoforged.bus.api.Event;

public class BattleEndEvent extends Event {
    private final Map<BattleParticipant, BattleResults> results;
    private final boolean abnormal;

    public BattleEndEvent(Map<BattleParticipant, BattleResults> results, boolean abnormal) {
        this.results = results;
        this.abnormal = abnormal;
    }

    public Map<BattleParticipant, BattleResults> getResults() {
        return results;
    }

    public boolean isAbnormal() {
        return abnormal;
    }
}
