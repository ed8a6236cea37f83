/*
 * Records set progress for captures by matching configured entries on species name plus a
 * normalized form and palette, with extra alias handling for Unown letters and symbols. Both
 * handlers, a Pokédex update to CAUGHT caused by a capture and a successful ball capture, pass to
 * handleCaptured. It normalizes the captured form and palette, builds the set of form spellings it
 * accepts, and walks every configured set. A matching entry adds a PokemonCapture made from the
 * raw in-game names if it is not already stored, saves, and asks RewardHandler about completion. A
 * match that is already stored in a completed repeatable set resets that set's progress instead.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokedex.event.PokedexEvent;
import com.pixelmonmod.pixelmon.api.pokedex.status.PokedexRegistrationStatus;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.extras.RewardHandler;
import me.spin.pixelloot.util.JsonUtil;
import me.spin.pixelloot.util.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

public class CustomFormCaptureListener {

    @SubscribeEvent
    public void onDexPost(PokedexEvent.Post event) {
        if (event.getNewStatus() != PokedexRegistrationStatus.CAUGHT) return;
        // Pokédex changes that did not come from a capture are left alone.
        if (!event.isCausedByCapture()) return;

        ServerPlayer player = event.getPlayer();
        Pokemon mon = event.getPokemon();
        if (player == null || mon == null) return;

        handleCaptured(player, mon);
    }

    @SubscribeEvent
    public void onBallCapture(CaptureEvent.SuccessfulCapture event) {
        ServerPlayer player = event.getPlayer();
        Pokemon mon = event.getPokemon();
        // When the event names no player, the Pokémon's owner is used.
        if (player == null && mon != null) player = mon.getOwnerPlayer();
        if (player == null || mon == null) return;

        handleCaptured(player, mon);
    }

    private void handleCaptured(ServerPlayer player, Pokemon p) {
        String rawSpecies = p.getSpecies().getName();
        String rawForm    = (p.getForm() != null) ? p.getForm().getName() : "Base";
        String rawPalette = (p.getPalette() != null) ? p.getPalette().getName() : "None";

        // Species is only lowercased for the alias builder; entries below compare the raw species
        // name ignoring case.
        final String normSpecies = rawSpecies.toLowerCase(Locale.ROOT);
        final String normForm = normalizeFormToken(rawSpecies, rawForm);
        final String normPal  = normalizePaletteToken(rawPalette);
        final Set<String> formAliases = buildFormAliases(normSpecies, normForm);

        PixelLoot.LOGGER.info("[PixelLoot] Capture: {} | form='{}' -> '{}' | palette='{}' -> '{}' | aliases={}",
                rawSpecies, rawForm, normForm, rawPalette, normPal, formAliases);

        SetsConfigManager setsMgr = PixelLoot.getSets();
        if (setsMgr == null || setsMgr.pixelLootSetsConfig == null) return;

        PlayerData playerData = JsonUtil.loadPlayerData(player);

        setsMgr.pixelLootSetsConfig.sets.forEach((setId, setCfg) -> {
            // matched only decides whether the debug line after the loop is written.
            boolean matched = false;

            for (SetsConfigManager.PokemonEntry e : setCfg.pokemon) {
                // Entries for other species are skipped before any form or palette work.
                if (!e.name.equalsIgnoreCase(rawSpecies)) continue;

                boolean paletteOk = paletteMatches(e.palette, normPal);

                // Accept config form 'any', blank, or any alias of the captured form.
                boolean formOk = formMatches(e.form, formAliases);

                if (!paletteOk || !formOk) continue;

                // Progress for a set is created only once one of its entries matches.
                PlayerData.SetProgress progress =
                        playerData.getSetsProgress().computeIfAbsent(setId, k -> new PlayerData.SetProgress());

                // Dedup: store the actual in-game tokens
                PlayerData.SetProgress.PokemonCapture capture =
                        new PlayerData.SetProgress.PokemonCapture(rawSpecies, rawForm, rawPalette);

                // contains uses PokemonCapture equality over the raw species, form and palette, so
                // a repeat of the same kind adds nothing.
                if (!progress.getCapturedPokemon().contains(capture)) {
                    progress.addCapturedPokemon(capture);
                    JsonUtil.savePlayerData(player, playerData);
                    RewardHandler.handleSetCompletion(player, playerData, setId, progress, setCfg);
                    PixelLoot.LOGGER.info("[PixelLoot] Marked captured in set '{}' -> {} [{} | {}]",
                            setId, rawSpecies, rawForm, rawPalette);
                } else if (setCfg.repeatable && progress.isCompletedSet()) {
                    progress.resetForRepeatableSet();
                    JsonUtil.savePlayerData(player, playerData);
                    PixelLoot.LOGGER.info("[PixelLoot] Reset repeatable set '{}' progress for {}",
                            setId, player.getGameProfile().getName());
                }

                // Set for every matching entry, whether or not new progress was recorded.
                matched = true;
            }

            if (!matched) {
                PixelLoot.LOGGER.debug("[PixelLoot] No set match '{}' for {} [{} | {}] aliases={}",
                        setId, rawSpecies, normForm, normPal, formAliases);
            }
        });
    }

    // --- Matching helpers ---

    private static boolean paletteMatches(String cfgPalette, String eventNormPalette) {
        // A null, blank or "any" (any case) config palette accepts every palette. Otherwise both
        // sides pass through normalizePaletteToken, so config "Default" becomes "none" and equals
        // a capture with no palette, whose "None" also becomes "none".
        if (cfgPalette == null || cfgPalette.isBlank() || "any".equalsIgnoreCase(cfgPalette)) return true;
        String cfg = normalizePaletteToken(cfgPalette);
        return cfg.equals(eventNormPalette);
    }

    private static boolean formMatches(String cfgForm, Set<String> eventFormAliases) {
        // A null, blank or "any" config form accepts every form. Otherwise the config form is
        // loosely normalized and looked up in the captured form's aliases. Example: "Unown Letter
        // B" becomes "unown_letter_b", loses "unown_" then "letter_", leaving "b", which the
        // aliases of a captured B contain.
        if (cfgForm == null || cfgForm.isBlank() || "any".equalsIgnoreCase(cfgForm)) return true;

        String token = normalizeLooseFormToken(cfgForm);
        // A config form of "none" is read as the base form.
        if ("none".equals(token)) token = "base";

        return eventFormAliases.contains(token);
    }

    // --- Normalizers ---

    private static String normalizeFormToken(String speciesName, String formName) {
        // Lowercase, trim, map default words to base
        String s = (formName == null ? "base" : formName).trim().toLowerCase(Locale.ROOT);
        // Curly apostrophes become straight ones, which keepSafeChars then drops along with other
        // punctuation.
        s = s.replace('’', '\'');
        s = s.replaceAll("\\s+", "_");

        // An empty name and the default-form words all collapse to "base".
        if (s.isEmpty() || s.equals("default") || s.equals("normal") || s.equals("standard") || s.equals("none")) {
            s = "base";
        }

        // Unown letters
        if ("unown".equalsIgnoreCase(speciesName)) {
            // Prefixes are stripped in this order, so "unown_letter_c" and "letter_c" both reduce
            // to "c".
            String t = s.replaceAll("^unown[_-]?", "")
                        .replaceAll("^letter[_-]?", "")
                        .replaceAll("^form[_-]?", "");
            if (t.equals("!")) t = "exclamation";
            if (t.equals("?")) t = "question";
            if (t.equals("exclamation_mark")) t = "exclamation";
            if (t.equals("question_mark"))    t = "question";

            // A single letter or a resolved symbol name is returned before any character
            // stripping.
            if (t.length() == 1 && t.charAt(0) >= 'a' && t.charAt(0) <= 'z') return t;
            if (t.equals("exclamation") || t.equals("question")) return t;

            // Strip weird characters (keep ! and ?)
            t = keepSafeChars(t);
            // If stripping leaves nothing, the form falls back to "a"; a form of "#" gives "a".
            return t.isEmpty() ? "a" : t;
        }

        // Generic normalization for all other species
        return keepSafeChars(s);
    }

    /**
     * Used on config forms. Unlike normalizeFormToken it strips the Unown prefixes for every
     * species and leaves default-form words alone, relying on the captured form's aliases to match
     * them.
     */
    private static String normalizeLooseFormToken(String in) {
        String s = (in == null ? "" : in).trim().toLowerCase(Locale.ROOT);
        s = s.replace('’', '\'');
        s = s.replaceAll("\\s+", "_");
        s = s.replaceAll("^unown[_-]?", "")
             .replaceAll("^letter[_-]?", "")
             .replaceAll("^form[_-]?", "");
        if (s.equals("exclamation_mark")) s = "exclamation";
        if (s.equals("question_mark"))  s = "question";
        if (s.equals("!")) s = "exclamation";
        if (s.equals("?")) s = "question";

        return keepSafeChars(s);
    }

    private static String normalizePaletteToken(String pal) {
        // A null palette reads as "none"; spaces become underscores, and an empty or "default"
        // name also becomes "none".
        String s = (pal == null ? "none" : pal).trim().toLowerCase(Locale.ROOT);
        s = s.replaceAll("\\s+", "_");
        if (s.isEmpty() || s.equals("default")) s = "none";
        return keepSafeChars(s);
    }

    private static String keepSafeChars(String s) {
        // Keeps lowercase letters, digits, underscore, '!' and '?'; callers lowercase first, so
        // uppercase never reaches here.
        return s.replaceAll("[^a-z0-9_!?]", "");
    }

    private static Set<String> buildFormAliases(String normSpecies, String normForm) {
        // The returned set holds every config form spelling, after loose normalization, that
        // counts as the captured form.
        Set<String> out = new HashSet<>();

        // Always accept exact normalized actual form
        out.add(normForm);

        // Non-Unown species: the base form also matches the common default-form words
        if (!"unown".equals(normSpecies)) {
            // A base form also accepts "none", "default", "normal" and "standard", which loose
            // normalization leaves unchanged.
            if (normForm.equals("base")) {
                out.addAll(Arrays.asList("none", "default", "normal", "standard"));
            }
            return out;
        }

        // For Unown: accept aliases for the same letter
        if (normForm.length() == 1 && normForm.charAt(0) >= 'a' && normForm.charAt(0) <= 'z') {
            String f = normForm;
            Collections.addAll(out,
                f,
                "letter_" + f,
                "form_" + f,
                "unown_" + f,
                "unown_letter_" + f,
                "unown_form_" + f
            );
        } else if (normForm.equals("exclamation")) {
            Collections.addAll(out,
                "exclamation",
                "exclamation_mark",
                "!",
                "letter_!",
                "form_!",
                "unown_!",
                "unown_exclamation"
            );
        } else if (normForm.equals("question")) {
            Collections.addAll(out,
                "question",
                "question_mark",
                "?",
                "letter_?",
                "form_?",
                "unown_?",
                "unown_question"
            );
        } else {
            // Other Unown forms: add a few defensive aliases
            String f = normForm;
            Collections.addAll(out,
                f,
                "letter_" + f,
                "form_" + f,
                "unown_" + f
            );
        }
        return out;
    }
}
