/*
 * Decides whether a Pixelmon Pokemon or a stored capture satisfies a configured set entry, and
 * records captures in a player's SetProgress. matches compares a live Pokemon's species, form and
 * palette case-insensitively with default aliases, then leaves the aura check to
 * StellarAuraIntegration. markCaptured writes by entry id; isCaptured checks the id first and then
 * falls back to the stored capture records, normalising older spellings of forms and palettes.
 * capturedCount and allCaptured build set completion on top of isCaptured.
 */
package me.spin.pixelloot.util;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.integration.StellarAuraIntegration;

public final class SetEntryMatcher {
    private SetEntryMatcher() {
    }

    /**
     * An entry named "any" or "*" skips the species, form and palette checks, but the aura check
     * still runs for every entry.
     */
    public static boolean matches(SetsConfigManager.PokemonEntry entry, Pokemon pokemon) {
        if (entry == null || pokemon == null) return false;
        String species = pokemon.getSpecies().getName();
        boolean anySpecies = isAnySpecies(entry);
        if (!anySpecies && !safe(entry.name).equalsIgnoreCase(species)) return false;

        if (!anySpecies) {
            // A null form, or one the species reports as its default, counts as default and
            // normalises to "base", so entry forms "base", "default", "normal", "none" and
            // "standard" all match it.
            boolean defaultForm = pokemon.getForm() == null || pokemon.getSpecies().isDefaultForm(pokemon.getForm());
            String form = pokemon.getForm() == null ? "base" : pokemon.getForm().getName();
            String palette = pokemon.getPalette() == null ? "none" : pokemon.getPalette().getName();
            if (!matchToken(entry.form, normalizeForm(form, defaultForm), defaultForm)) return false;
            // A null palette becomes "none"; after normalisation the default aliases all become
            // "none" too, so entry palettes like "default" match exactly the Pokemon without a
            // palette.
            if (!matchToken(entry.palette, normalizePalette(palette), isDefaultPalette(normalizePalette(palette)))) return false;
        }
        return StellarAuraIntegration.matches(pokemon, entry.aura);
    }

    /**
     * Returns false if the entry already counts as captured, by id or by record. Species, form and
     * palette are stored with their in-game names, with "Base" or "None" for nulls, but the aura
     * stored is the entry's normalised aura, not one read from the Pokemon.
     */
    public static boolean markCaptured(PlayerData.SetProgress progress, SetsConfigManager.PokemonEntry entry, Pokemon pokemon) {
        if (progress == null || entry == null || pokemon == null) return false;
        if (isCaptured(progress, entry)) return false;
        String species = pokemon.getSpecies().getName();
        String form = pokemon.getForm() == null ? "Base" : pokemon.getForm().getName();
        String palette = pokemon.getPalette() == null ? "None" : pokemon.getPalette().getName();
        String aura = StellarAuraIntegration.normalize(entry.aura);
        return progress.captureEntry(entry.id, new PlayerData.SetProgress.PokemonCapture(species, form, palette, aura));
    }


    /**
     * Same rules as the Pokemon overload, for callers that only have the names.
     */
    public static boolean markCaptured(PlayerData.SetProgress progress, SetsConfigManager.PokemonEntry entry, String species, String form, String palette) {
        if (progress == null || entry == null) return false;
        if (isCaptured(progress, entry)) return false;
        return progress.captureEntry(entry.id, new PlayerData.SetProgress.PokemonCapture(species, form, palette, StellarAuraIntegration.normalize(entry.aura)));
    }

    /**
     * An id match always wins. The record fallback is skipped for any-species entries and entries
     * that require an aura, so those only count once their id was stored. Example: record
     * ("Unown", "Unown_Exclamation_Mark", "None") against entry ("unown", "!", null) gives
     * captured form "exclamation_mark", then "exclamation"; the wanted "!" also becomes
     * "exclamation", and the null palette is "any", so the result is true.
     */
    public static boolean isCaptured(PlayerData.SetProgress progress, SetsConfigManager.PokemonEntry entry) {
        if (progress == null || entry == null) return false;

        if (progress.hasCapturedEntry(entry.id)) return true;
        if (isAnySpecies(entry)) return false; // Any entries only count by entry id.
        if (StellarAuraIntegration.requiresAura(entry.aura)) return false;

        for (PlayerData.SetProgress.PokemonCapture p : progress.getCapturedPokemon()) {
            if (!safe(p.getName()).equalsIgnoreCase(safe(entry.name))) continue;

            String capturedForm = normalizeLegacyForm(p.getName(), p.getForm());
            String wantedForm = normalizeLegacyForm(entry.name, entry.form);
            String capturedPalette = normalizePalette(p.getPalette());
            String wantedPalette = normalizePalette(entry.palette);

            // areBaseSynonyms also treats a form that strips down to empty, such as "-", as
            // matching "base".
            boolean formMatches = isAny(entry.form)
                    || capturedForm.equals(wantedForm)
                    || areBaseSynonyms(capturedForm, wantedForm);
            boolean paletteMatches = isAny(entry.palette) || capturedPalette.equals(wantedPalette);

            if (formMatches && paletteMatches) return true;
        }
        return false;
    }

    public static int capturedCount(PlayerData.SetProgress progress, List<SetsConfigManager.PokemonEntry> entries) {
        if (progress == null || entries == null) return 0;
        int count = 0;
        // Each entry is checked on its own, so one record can satisfy several entries that share
        // species, form and palette.
        for (SetsConfigManager.PokemonEntry entry : entries) if (isCaptured(progress, entry)) count++;
        return count;
    }

    public static boolean allCaptured(PlayerData.SetProgress progress, List<SetsConfigManager.PokemonEntry> entries) {
        // A null or empty entry list never counts as complete.
        return entries != null && !entries.isEmpty() && capturedCount(progress, entries) >= entries.size();
    }

    public static boolean isAnySpecies(SetsConfigManager.PokemonEntry entry) {
        if (entry == null) return false;
        String name = safe(entry.name).trim();
        return name.equalsIgnoreCase("any") || name.equals("*");
    }

    /**
     * Null, blank or "any" in any case accepts every value; "*" only works for the species name.
     */
    private static boolean isAny(String value) {
        return value == null || value.isBlank() || value.equalsIgnoreCase("any");
    }

    /**
     * Default aliases and "standard" match only when the Pokemon's value is the default, whatever
     * its name; otherwise the trimmed lowercase token must equal the normalised value, e.g.
     * "Alolan" matches form name "alolan".
     */
    private static boolean matchToken(String token, String actual, boolean actualIsDefault) {
        if (isAny(token)) return true;
        String wanted = safe(token).trim().toLowerCase(Locale.ROOT);
        if (isAliasDefault(wanted) || wanted.equals("standard")) return actualIsDefault;
        return Objects.equals(wanted, actual);
    }

    /**
     * Example: a species' default form named "Normal" returns "base", and so does any non-default
     * form named "default".
     */
    private static String normalizeForm(String form, boolean isDefault) {
        String value = safe(form).trim().toLowerCase(Locale.ROOT);
        if (isDefault || value.isEmpty() || isAliasDefault(value)) return "base";
        return value;
    }

    /**
     * Spaces become underscores and default aliases become "base"; for Unown the prefixes "unown",
     * "letter" and "form" are stripped and "!" or "?" spellings become words, then characters
     * outside a-z, 0-9, "_", "!" and "?" are dropped.
     */
    private static String normalizeLegacyForm(String species, String form) {
        String value = safe(form).trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "_");
        if (value.isEmpty() || isAliasDefault(value) || value.equals("standard")) value = "base";
        if ("unown".equalsIgnoreCase(species)) {
            value = value.replaceAll("^unown[_-]?", "")
                    .replaceAll("^letter[_-]?", "")
                    .replaceAll("^form[_-]?", "");
            if (value.equals("!")) value = "exclamation";
            if (value.equals("?")) value = "question";
            if (value.equals("exclamation_mark")) value = "exclamation";
            if (value.equals("question_mark")) value = "question";
        }
        return value.replaceAll("[^a-z0-9_!?]", "");
    }

    /**
     * Example: " Dark  Blue" becomes "dark_blue", while "", "base", "default", "normal" and "none"
     * all become "none".
     */
    private static String normalizePalette(String palette) {
        String value = safe(palette).trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "_");
        if (value.isEmpty() || isAliasDefault(value)) return "none";
        return value.replaceAll("[^a-z0-9_!?]", "");
    }

    private static boolean isAliasDefault(String value) {
        // "standard" is not listed here; matchToken, normalizeLegacyForm and areBaseSynonyms
        // handle it separately.
        return Set.of("base", "default", "normal", "none").contains(value);
    }

    private static boolean isDefaultPalette(String value) {
        // matches passes values through normalizePalette first, which already maps "default" and
        // "normal" to "none".
        return value.equals("none") || value.equals("default") || value.equals("normal");
    }

    private static boolean areBaseSynonyms(String left, String right) {
        // Used only for forms; both sides must be in this set, including the empty string.
        Set<String> base = Set.of("", "base", "none", "default", "normal", "standard");
        return base.contains(left) && base.contains(right);
    }

    private static String safe(String value) { return value == null ? "" : value; }
}
