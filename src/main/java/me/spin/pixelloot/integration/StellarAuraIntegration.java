/*
 * Links set entries to an optional aura mod purely through reflection, so the plugin runs whether
 * or not that mod is installed. It checks whether the mod is loaded, resolves four static methods
 * of the mod's API class once and caches them, then uses them to test a Pokémon's auras, validate
 * configured aura ids and build display names. Requirement strings are normalized first: blank or
 * "none" means no requirement, and "any" accepts any aura. When the API cannot be reached, the
 * problem is logged once and the requirement counts as unmet.
 */
package me.spin.pixelloot.integration;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.SetsConfigManager;

import net.neoforged.fml.ModList;

public final class StellarAuraIntegration {

    public static final String MOD_ID = "stellar_aura";
    private static final String API_CLASS = "dev.frogs.stellaraura.api.StellarAuraApi";
    /**
     * Set by the first call to reportUnavailable, so at most one warning or error is logged per
     * run, whichever problem happens first.
     */
    private static final AtomicBoolean REPORTED_UNAVAILABLE = new AtomicBoolean();

    /**
     * Volatile so the lazy initialization in api() publishes the fully built record to other
     * threads.
     */
    private static volatile ApiMethods apiMethods;

    private StellarAuraIntegration() {}

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Calling api() here resolves and caches the methods early, so later lookups reuse them.
     */
    public static void logStatus() {
        if (!isLoaded()) {
            PixelLoot.LOGGER.info("StellarAura is not installed; Aura-aware set entries are dormant.");
            return;
        }

        try {
            api();
            PixelLoot.LOGGER.info("StellarAura public API linked successfully; Aura-aware set entries are enabled.");
        } catch (ReflectiveOperationException | LinkageError exception) {
            reportUnavailable(exception);
        }
    }

    /**
     * Each distinct normalized id is checked once across all sets. "Any", non-requirements and
     * null sets or entries are skipped. For example, "Fire Ring" and "fire-ring" both become
     * "fire_ring" and are checked only once.
     */
    public static void validateConfiguredAuras(SetsConfigManager config) {
        if (!isLoaded() || config == null || config.pixelLootSetsConfig == null || config.pixelLootSetsConfig.sets == null) {
            return;
        }

        Set<String> checked = new HashSet<>();
        int valid = 0;
        int invalid = 0;

        try {
            ApiMethods api = api();
            for (Map.Entry<String, SetsConfigManager.SetConfig> set : config.pixelLootSetsConfig.sets.entrySet()) {
                if (set.getValue() == null || set.getValue().pokemon == null) {
                    continue;
                }

                for (SetsConfigManager.PokemonEntry entry : set.getValue().pokemon) {
                    String auraId = normalize(entry == null ? null : entry.aura);
                    // checked.add returns false for an id already seen, which skips the repeat.
                    if (!requiresAura(auraId) || auraId.equals("any") || !checked.add(auraId)) {
                        continue;
                    }

                    // The API methods are static, hence the null receiver; the result is cast to
                    // Boolean.
                    if ((Boolean) api.isAuraTokenAvailable.invoke(null, auraId)) {
                        valid++;
                    } else {
                        invalid++;
                        PixelLoot.LOGGER.warn(
                            "PixelLoot set '{}' references unknown or disabled StellarAura id '{}'. That entry will remain pending.",
                            set.getKey(),
                            auraId
                        );
                    }
                }
            }

            // The count covers unique ids only; the "unavailable" suffix appears only when at
            // least one id failed.
            PixelLoot.LOGGER.info(
                "Validated {} configured StellarAura id(s) for PixelLoot sets{}.",
                valid + invalid,
                invalid == 0 ? "" : "; " + invalid + " unavailable"
            );
        } catch (ReflectiveOperationException | LinkageError exception) {
            reportUnavailable(exception);
        }
    }

    /**
     * A null value, a blank value or "none" in any case with surrounding spaces all mean there is
     * no requirement.
     */
    public static boolean requiresAura(String requirement) {
        String token = normalize(requirement);
        return !token.isBlank() && !token.equals("none");
    }

    /**
     * With no requirement the result is always true. Otherwise it is false whenever the Pokémon is
     * null, the mod is absent or the API call fails. Both of the first two cases take the
     * null-exception branch of reportUnavailable.
     */
    public static boolean matches(Pokemon pokemon, String requirement) {
        if (!requiresAura(requirement)) {
            return true;
        }
        if (pokemon == null || !isLoaded()) {
            reportUnavailable(null);
            return false;
        }

        try {
            ApiMethods api = api();
            String auraId = normalize(requirement);
            if (auraId.equals("any")) {
                return (Boolean) api.hasAuras.invoke(null, pokemon);
            }
            return (Boolean) api.hasAura.invoke(null, pokemon, auraId);
        } catch (ReflectiveOperationException | LinkageError exception) {
            reportUnavailable(exception);
            return false;
        }
    }

    /**
     * Prefers a non-blank name from the API definition. Otherwise it falls back to the id, so
     * "fire_ring" becomes "Fire Ring Aura".
     */
    public static String displayName(String requirement) {
        String auraId = normalize(requirement);
        if (!requiresAura(auraId)) {
            return "";
        }
        if (auraId.equals("any")) {
            return "Any Aura";
        }
        if (isLoaded()) {
            try {
                Object result = api().getDefinition.invoke(null, auraId);
                // Expects an Optional whose value has a no-argument displayName method, which is
                // looked up on its runtime class on each call.
                if (result instanceof Optional<?> optional && optional.isPresent()) {
                    Object view = optional.get();
                    Object value = view.getClass().getMethod("displayName").invoke(view);
                    if (value instanceof String name && !name.isBlank()) {
                        return name;
                    }
                }
            } catch (ReflectiveOperationException | LinkageError exception) {
                reportUnavailable(exception);
            }
        }
        return titleCase(auraId) + " Aura";
    }

    /**
     * Example: "  Fire-Ring!! " is trimmed and lowercased to "fire-ring!!", dashes become
     * "fire_ring!!", disallowed characters become "fire_ring__", and runs collapse to
     * "fire_ring_". A null value gives "".
     */
    public static String normalize(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().toLowerCase(Locale.ROOT)
            .replace('-', '_')
            .replace(' ', '_')
            .replaceAll("[^a-z0-9_.]", "_")
            .replaceAll("_+", "_");
    }

    /**
     * Uses double-checked locking. If resolution throws, nothing is cached, so the next call tries
     * again.
     */
    private static ApiMethods api() throws ReflectiveOperationException {
        ApiMethods current = apiMethods;
        if (current != null) {
            return current;
        }
        synchronized (StellarAuraIntegration.class) {
            current = apiMethods;
            if (current == null) {
                Class<?> apiClass = Class.forName(API_CLASS, true, StellarAuraIntegration.class.getClassLoader());
                current = new ApiMethods(
                    apiClass.getMethod("hasAura", Pokemon.class, String.class),
                    apiClass.getMethod("hasAuras", Pokemon.class),
                    apiClass.getMethod("getDefinition", String.class),
                    apiClass.getMethod("isAuraTokenAvailable", String.class)
                );
                apiMethods = current;
            }
        }
        return current;
    }

    /**
     * A null exception means the mod or the Pokémon is absent; any other value means the API could
     * not be reached.
     */
    private static void reportUnavailable(Throwable exception) {
        if (!REPORTED_UNAVAILABLE.compareAndSet(false, true)) {
            return;
        }
        if (exception == null) {
            PixelLoot.LOGGER.warn("Aura-based set entries are configured, but StellarAura is not loaded; those entries will remain pending.");
        } else {
            PixelLoot.LOGGER.error("StellarAura is loaded, but its public API could not be accessed; Aura-based set entries will remain pending.", exception);
        }
    }

    /**
     * Expects normalized input, where only '_' and '.' separate words: "fire_ring.v2" becomes
     * "Fire Ring V2".
     */
    private static String titleCase(String token) {
        StringBuilder result = new StringBuilder(token.length());
        boolean capitalize = true;
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (c == '_' || c == '.') {
                result.append(' ');
                capitalize = true;
            } else {
                result.append(capitalize ? Character.toUpperCase(c) : c);
                capitalize = false;
            }
        }
        return result.toString();
    }

    /**
     * Holds the resolved static API methods, which are invoked with a null receiver.
     */
    private record ApiMethods(
        Method hasAura,
        Method hasAuras,
        Method getDefinition,
        Method isAuraTokenAvailable
    ) {}
}
