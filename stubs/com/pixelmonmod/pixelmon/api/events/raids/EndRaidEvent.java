// Stand-in for Pixelmon's event: a raid ended, won or lost by its allies.
package com.pixelmonmod.pixelmon.api.events.raids;

import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import java.util.List;

import net.neoforged.bus.api.Event;

public class EndRaidEvent extends Event {
    private final boolean raidersWon;
    private final List<BattleParticipant> allies;

    public EndRaidEvent(boolean raidersWon, List<BattleParticipant> allies) {
        this.raidersWon = raidersWon;
        this.allies = allies;
    }

    public boolean didRaidersWin() {
        return raidersWon;
    }

    public List<BattleParticipant> getAllyParticipants() {
        return allies;
    }
}
