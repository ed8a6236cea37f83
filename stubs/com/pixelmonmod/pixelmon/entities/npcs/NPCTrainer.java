// Stand-in for Pixelmon's NPC trainer: its party.
package com.pixelmonmod.pixelmon.entities.npcs;

import com.pixelmonmod.pixelmon.api.storage.PartyStorage;

public record NPCTrainer(PartyStorage party) {
    public PartyStorage getParty() {
        return party;
    }
}
