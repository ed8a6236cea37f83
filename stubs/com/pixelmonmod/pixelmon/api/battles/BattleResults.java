// Stand-in for Pixelmon's battle outcome of one participant.
package com.pixelmonmod.pixelmon.api.battles;

public enum BattleResults {
    VICTORY, DEFEAT
}
