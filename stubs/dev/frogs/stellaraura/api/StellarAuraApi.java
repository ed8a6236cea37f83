// Stand-in for the StellarAura mod's public API: a few aura definitions of its own and the auras Pokémon carry.
package dev.frogs.stellaraura.api;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class StellarAuraApi {
    private static final Map<String, AuraDefinition> DEFINITIONS = Map.of(
            "ember", new AuraDefinition("ember", "Ember Glow"),
            "frost", new AuraDefinition("frost", "Frost Veil"),
            "void", new AuraDefinition("void", "Void Rift"));
    private static final Map<UUID, String> AURAS = new HashMap<>();

    private StellarAuraApi() {
    }

    public static boolean hasAura(Pokemon pokemon, String auraId) {
        return auraId.equals(AURAS.get(pokemon.getUUID()));
    }

    public static boolean hasAuras(Pokemon pokemon) {
        return AURAS.containsKey(pokemon.getUUID());
    }

    public static Optional<AuraDefinition> getDefinition(String auraId) {
        return Optional.ofNullable(DEFINITIONS.get(auraId));
    }

    public static boolean isAuraTokenAvailable(String auraId) {
        return DEFINITIONS.containsKey(auraId);
    }

    /**
     * Gives the Pokémon a defined aura; false for an unknown aura id.
     */
    public static boolean applyAura(Pokemon pokemon, String auraId) {
        if (!isAuraTokenAvailable(auraId)) return false;
        AURAS.put(pokemon.getUUID(), auraId);
        return true;
    }

    public record AuraDefinition(String id, String displayName) {
    }
}
