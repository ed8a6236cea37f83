// Stand-in for Pixelmon's battle: its participants.
package com.pixelmonmod.pixelmon.battles.controller;

import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;

import java.util.List;

public record BattleController(List<BattleParticipant> participants) {
}
