/*
 * Server-side networking for an optional custom dex screen. Clients announce support with a hello
 * payload carrying a protocol number, and players whose number matches are recorded in a shared
 * concurrent UUID set. openCustomDex checks that set and, if the player is in it, sends one
 * payload that snapshots every configured set: its Pokémon entries with capture state and sprite
 * items, its rewards, its permission state, and the global UI options. Sprites are Pixelmon sprite
 * item stacks whose custom data holds a dex number, form, gender, palette and growth. Players
 * leave the set only through forget or clearClients.
 */
package me.spin.pixelloot.network;

import com.pixelmonmod.api.registry.RegistryValue;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.registries.PixelmonGrowths;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.gui.GUIConfigManager;
import me.spin.pixelloot.integration.StellarAuraIntegration;
import me.spin.pixelloot.util.JsonUtil;
import me.spin.pixelloot.util.PlayerData;
import me.spin.pixelloot.util.SetEntryMatcher;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PixelLootNetwork {
    /**
     * Used as the channel version string and compared against the number in each hello. A client
     * sending any other number is never registered, so any change to a payload layout needs a new
     * value here.
     */
    public static final int PROTOCOL = 4;
    /**
     * Upper bound on preview sprites for an any-species entry. The sprites are sampled evenly
     * across the dex.
     */
    private static final int ANY_SPECIES_PREVIEW_COUNT = 12;
    /**
     * Holds the UUIDs of players whose client sent a matching hello. It is a concurrent set, so it
     * can be read and written from different threads without extra locking.
     */
    private static final Set<UUID> CUSTOM_UI_CLIENTS = ConcurrentHashMap.newKeySet();

    private PixelLootNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string is PROTOCOL as text. optional() lets clients without this channel
        // still connect.
        PayloadRegistrar registrar = event.registrar("pixelloot")
                .versioned(Integer.toString(PROTOCOL))
                .optional();

        registrar.playToServer(ClientHelloPayload.TYPE, ClientHelloPayload.STREAM_CODEC, PixelLootNetwork::handleHello);
        // Client-bound payloads are registered here so the server can encode them. Their handlers
        // on this side do nothing.
        registrar.playToClient(OpenDexPayload.TYPE, OpenDexPayload.STREAM_CODEC, (payload, context) -> {
        });
        registrar.playToClient(SetCaptureAnimationPayload.TYPE, SetCaptureAnimationPayload.STREAM_CODEC, (payload, context) -> {
        });
    }

    public static boolean openCustomDex(ServerPlayer player, SetsConfigManager setsConfigManager, GUIConfigManager guiConfigManager) {
        // Returns false without sending anything for unregistered players, so the caller can tell
        // that no screen was opened.
        if (!hasCustomUi(player)) return false;
        PacketDistributor.sendToPlayer(player, buildDexPayload(player, setsConfigManager, guiConfigManager));
        return true;
    }

    public static boolean hasCustomUi(ServerPlayer player) {
        return player != null && CUSTOM_UI_CLIENTS.contains(player.getUUID());
    }

    public static void forget(ServerPlayer player) {
        if (player != null) {
            CUSTOM_UI_CLIENTS.remove(player.getUUID());
        }
    }

    public static void clearClients() {
        CUSTOM_UI_CLIENTS.clear();
    }

    private static void handleHello(ClientHelloPayload payload, IPayloadContext context) {
        // The work is queued onto the main server thread. A hello with a wrong protocol is dropped
        // without any reply.
        context.enqueueWork(() -> {
            if (payload.protocol() != PROTOCOL) return;
            if (context.player() instanceof ServerPlayer player) {
                CUSTOM_UI_CLIENTS.add(player.getUUID());
                PixelLoot.LOGGER.debug("Enabled PixelLoot custom client UI for {}", player.getGameProfile().getName());
            }
        });
    }

    private static OpenDexPayload buildDexPayload(ServerPlayer player, SetsConfigManager setsConfigManager, GUIConfigManager guiConfigManager) {
        // Player data may be null. The helpers below then treat every entry as uncaptured and
        // every permission-gated set as locked.
        PlayerData data = JsonUtil.loadPlayerData(player);
        List<OpenDexPayload.SetData> sets = new ArrayList<>();
        String globalTheme = themeToken(guiConfigManager != null ? guiConfigManager.customDexTheme : null);
        String themeMode = modeToken(guiConfigManager != null ? guiConfigManager.customDexThemeMode : null);
        boolean useSounds = guiConfigManager != null && guiConfigManager.useSounds;
        // With no GUI config, the animation defaults to "fade", the theme falls to "terminal"
        // through themeToken, and the mode falls to "global".
        String openingAnimation = guiConfigManager != null ? guiConfigManager.openingAnimationType : "fade";

        for (Map.Entry<String, SetsConfigManager.SetConfig> setEntry : sortedSets(setsConfigManager)) {
            String setId = setEntry.getKey();
            SetsConfigManager.SetConfig setConfig = setEntry.getValue();
            SetSummary summary = summarizeSet(data, setId, setConfig);
            List<OpenDexPayload.PokemonData> pokemon = new ArrayList<>();

            if (setConfig.pokemon != null) {
                List<SetsConfigManager.PokemonEntry> pokemonEntries = new ArrayList<>(setConfig.pokemon);
                // A copy is sorted by numeric id, so the client order does not depend on the
                // config list order, and the config list itself is left untouched.
                pokemonEntries.sort(Comparator.comparingInt(p -> p.id));
                for (SetsConfigManager.PokemonEntry entry : pokemonEntries) {
                    boolean captured = isEntryCaptured(data, setId, entry);
                    boolean anySpecies = SetEntryMatcher.isAnySpecies(entry);
                    ItemStack sprite = createPokemonSprite(entry);
                    // Any-species entries carry up to ANY_SPECIES_PREVIEW_COUNT dex-spread
                    // sprites. Every other entry carries a one-element list holding its own
                    // sprite.
                    List<ItemStack> previewSprites = anySpecies ? createAnySpeciesPreviewSprites() : List.of(sprite);
                    pokemon.add(new OpenDexPayload.PokemonData(
                            entry.id,
                            safe(entry.name),
                            safe(entry.displayName),
                            safe(entry.form),
                            safe(entry.palette),
                            StellarAuraIntegration.normalize(entry.aura),
                            StellarAuraIntegration.displayName(entry.aura),
                            anySpecies,
                            captured,
                            sprite,
                            previewSprites
                    ));
                }
            }

            List<OpenDexPayload.RewardData> rewards = new ArrayList<>();
            if (setConfig.rewards != null) {
                List<Map.Entry<String, SetsConfigManager.Reward>> rewardEntries = new ArrayList<>(setConfig.rewards.entrySet());
                // compareIds orders numeric keys by value, so "10" comes after "2" rather than
                // before it.
                rewardEntries.sort((a, b) -> compareIds(a.getKey(), b.getKey()));
                for (Map.Entry<String, SetsConfigManager.Reward> rewardEntry : rewardEntries) {
                    SetsConfigManager.Reward reward = rewardEntry.getValue();
                    // Null rewards are skipped, so the reward list can be shorter than the config
                    // map.
                    if (reward == null) continue;
                    rewards.add(new OpenDexPayload.RewardData(
                            safe(reward.name),
                            safe(reward.material),
                            reward.chance
                    ));
                }
            }

            boolean hasPermission = true;
            // A null permission, or "none" in any case, leaves the set open. Otherwise the exact
            // string must appear in the stored player permissions, and missing player data denies
            // access.
            if (setConfig.permission != null && !"none".equalsIgnoreCase(setConfig.permission)) {
                hasPermission = data != null && data.getPermissions().contains(setConfig.permission);
            }

            // The reward amount is clamped at zero, so a configured -1 is sent as 0. The per-set
            // theme goes through themeForSet.
            sets.add(new OpenDexPayload.SetData(
                    setId,
                    safe(setConfig.name),
                    themeForSet(guiConfigManager, setId, globalTheme),
                    safe(setConfig.lore),
                    summary.captured,
                    summary.total,
                    summary.completed,
                    pokemon,
                    rewards,
                    safe(setConfig.message),
                    setConfig.repeatable,
                    Math.max(0, setConfig.rewardAmount),
                    hasPermission
            ));
        }

        // Every set shares the same UiOptions. The mode token tells the client how to choose
        // between the global theme and the per-set themes.
        return new OpenDexPayload(new OpenDexPayload.UiOptions(globalTheme, themeMode, useSounds, openingAnimation), sets);
    }

    private static String themeForSet(GUIConfigManager guiConfigManager, String setId, String fallback) {
        // A set id missing from the per-set map also falls back to the global theme. Mapped values
        // are then sanitised by themeToken.
        if (guiConfigManager == null || guiConfigManager.customDexSetThemes == null) return fallback;
        return themeToken(guiConfigManager.customDexSetThemes.getOrDefault(setId, fallback));
    }

    private static String themeToken(String theme) {
        // The value is trimmed, lowercased, and stripped to a-z, 0-9, underscore and hyphen. For
        // example " Dark Mode!" becomes "darkmode", and a result that is blank becomes "terminal".
        String safeTheme = safeLower(theme).replaceAll("[^a-z0-9_\\-]", "");
        return safeTheme.isBlank() ? "terminal" : safeTheme;
    }

    private static String modeToken(String mode) {
        String value = themeToken(mode);
        // The value goes through themeToken first, so a null or blank mode becomes "terminal",
        // which is not in the list and ends as "global". The same happens to any unlisted value.
        return Set.of("global", "per_set", "random", "random_open", "random_page").contains(value) ? value : "global";
    }

    private static List<Map.Entry<String, SetsConfigManager.SetConfig>> sortedSets(SetsConfigManager setsConfigManager) {
        if (setsConfigManager == null
                || setsConfigManager.pixelLootSetsConfig == null
                || setsConfigManager.pixelLootSetsConfig.sets == null) {
            return Collections.emptyList();
        }
        List<Map.Entry<String, SetsConfigManager.SetConfig>> sets = new ArrayList<>(setsConfigManager.pixelLootSetsConfig.sets.entrySet());
        // Set keys use the same numeric-first ordering as rewards.
        sets.sort((a, b) -> compareIds(a.getKey(), b.getKey()));
        return sets;
    }

    public static ItemStack createPokemonSprite(SetsConfigManager.PokemonEntry entry) {
        if (entry == null) return ItemStack.EMPTY;
        // An any-species entry shows its first preview sprite, which belongs to the lowest
        // positive dex species.
        if (SetEntryMatcher.isAnySpecies(entry)) {
            List<ItemStack> previews = createAnySpeciesPreviewSprites();
            return previews.isEmpty() ? ItemStack.EMPTY : previews.getFirst();
        }

        RegistryValue<Species> speciesValue = PixelmonSpecies.fromName(entry.name);
        // An unknown species name gives a null species, and that yields a bare sprite item with no
        // species data.
        Species species = speciesValue == null ? null : speciesValue.getValue().orElse(null);
        return createPokemonSprite(species, entry.form, entry.palette);
    }

    public static ItemStack createPokemonSprite(Pokemon pokemon) {
        if (pokemon == null) return ItemStack.EMPTY;
        // A missing form or palette becomes "none". The shared builder replaces a form of "none"
        // with the species default form.
        String form = pokemon.getForm() == null ? "none" : pokemon.getForm().getName();
        String palette = pokemon.getPalette() == null ? "none" : pokemon.getPalette().getName();
        return createPokemonSprite(pokemon.getSpecies(), form, palette);
    }

    private static ItemStack createPokemonSprite(Species species, String configuredForm, String configuredPalette) {
        Item spriteItem = BuiltInRegistries.ITEM.get(rl("pixelmon:pixelmon_sprite"));
        // No sprite item means an empty stack. Callers then get ItemStack.EMPTY instead of a
        // sprite.
        if (spriteItem == null) return ItemStack.EMPTY;

        ItemStack stack = new ItemStack(spriteItem);
        // Without a species, the plain sprite item is returned with no custom data.
        if (species == null) return stack;

        CompoundTag spriteSpecs = new CompoundTag();
        String configuredFormText = safe(configuredForm);
        String configuredPaletteText = safe(configuredPalette);
        spriteSpecs.putShort("ndex", (short) species.getDex());
        // A configured form is used unless it is blank, "none" or "any". In those cases the
        // species default form name is written instead.
        spriteSpecs.putString("form", !configuredFormText.isBlank()
                && !configuredFormText.equalsIgnoreCase("none")
                && !configuredFormText.equalsIgnoreCase("any")
                ? configuredFormText
                : species.getDefaultForm().getName());
        // Gender and growth are fixed, so every sprite renders the same regardless of any
        // individual Pokémon's values.
        spriteSpecs.putString("gender", Gender.MALE.toString());
        // Only "any" is mapped to "none". Every other palette text, including an empty one, is
        // written as given.
        spriteSpecs.putString("palette", configuredPaletteText.equalsIgnoreCase("any") ? "none" : configuredPaletteText);
        spriteSpecs.putString("growth", PixelmonGrowths.ORDINARY.toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(spriteSpecs));
        return stack;
    }

    private static List<ItemStack> createAnySpeciesPreviewSprites() {
        // Species with a dex number of zero or less are excluded, and the rest are ordered by dex
        // so the sampling below is deterministic.
        List<Species> species = PixelmonSpecies.getAll().stream()
                .filter(s -> s != null && s.getDex() > 0)
                .sorted(Comparator.comparingInt(Species::getDex))
                .toList();
        if (species.isEmpty()) return List.of();

        int count = Math.min(ANY_SPECIES_PREVIEW_COUNT, species.size());
        List<ItemStack> previews = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            // The index is computed in long arithmetic to avoid overflow. With 1025 species and 12
            // previews it picks 0, 85, 170 and so on up to 939. With fewer than 12 species, count
            // equals the size and each species appears once.
            int sampleIndex = (int) ((long) index * species.size() / count);
            previews.add(createPokemonSprite(species.get(sampleIndex), "none", "none"));
        }
        return List.copyOf(previews);
    }

    private static ResourceLocation rl(String value) {
        // The text is lowercased and split at the first colon only. A value with no colon gets the
        // "minecraft" namespace.
        String[] parts = value.toLowerCase(Locale.ROOT).split(":", 2);
        String namespace = parts.length > 1 ? parts[0] : "minecraft";
        String path = parts.length > 1 ? parts[1] : parts[0];
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    /**
     * total counts every entry. completed is true when the stored progress flag is set or when
     * every entry is captured, so an empty set is complete only through the stored flag.
     */
    private static SetSummary summarizeSet(PlayerData data, String setId, SetsConfigManager.SetConfig setConfig) {
        int total = setConfig.pokemon != null ? setConfig.pokemon.size() : 0;
        int captured = 0;
        if (setConfig.pokemon != null) {
            for (SetsConfigManager.PokemonEntry entry : setConfig.pokemon) {
                if (isEntryCaptured(data, setId, entry)) {
                    captured++;
                }
            }
        }

        PlayerData.SetProgress progress = getProgress(data, setId);
        boolean completed = progress != null && progress.isCompletedSet();
        if (total > 0 && captured >= total) {
            completed = true;
        }
        return new SetSummary(captured, total, completed);
    }

    private static boolean isEntryCaptured(PlayerData data, String setId, SetsConfigManager.PokemonEntry entry) {
        PlayerData.SetProgress progress = getProgress(data, setId);
        return SetEntryMatcher.isCaptured(progress, entry);
    }

    private static PlayerData.SetProgress getProgress(PlayerData data, String setId) {
        // Returns null when player data, its progress map or this set's entry is missing.
        // SetEntryMatcher receives that null as-is.
        return data != null && data.getSetsProgress() != null ? data.getSetsProgress().get(setId) : null;
    }

    /**
     * Two numeric ids are compared as integers. If either id fails to parse, both are compared as
     * case-insensitive strings.
     */
    private static int compareIds(String a, String b) {
        try {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        } catch (NumberFormatException ignored) {
            return a.compareToIgnoreCase(b);
        }
    }

    private static boolean isAnyToken(String value) {
        // Null, blank and "any" in any case all count as the wildcard.
        return value == null || value.isBlank() || "any".equalsIgnoreCase(value);
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static String safeLower(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean areBaseSynonyms(String left, String right) {
        // Both arguments must already be in the base set. The comparison is case-sensitive, so
        // "None" matches nothing while "none" and "default" match each other.
        Set<String> synonyms = Set.of("", "base", "none", "default", "normal", "standard");
        return synonyms.contains(left) && synonyms.contains(right);
    }

    private static String normalizePaletteToken(String raw) {
        // Whitespace runs become underscores, and an empty value or "default" becomes "none".
        // Other characters outside a-z, 0-9 and underscore are then removed, so " Dark Blue "
        // becomes "dark_blue".
        String lowered = safeLower(raw).replaceAll("\\s+", "_");
        if (lowered.isEmpty() || lowered.equals("default")) {
            lowered = "none";
        }
        return lowered.replaceAll("[^a-z0-9_]", "");
    }

    private static String normalizeFormToken(String speciesName, String rawForm) {
        // Backticks become apostrophes, and the final strip then removes them. Every base synonym
        // collapses to "base", and "Alolan" becomes "alolan".
        String lowered = safeLower(rawForm).replaceAll("\\s+", "_").replace('`', '\'');
        if (lowered.isEmpty() || lowered.equals("default") || lowered.equals("normal") || lowered.equals("standard") || lowered.equals("none")) {
            lowered = "base";
        }

        if ("unown".equalsIgnoreCase(speciesName)) {
            // The prefixes are stripped in this order, so "Unown-B" gives "unown-b" and then "b".
            // A single letter, "exclamation" or "question" is returned directly. Anything else is
            // stripped, and an empty result becomes "a".
            lowered = lowered
                    .replaceAll("^unown[_-]?", "")
                    .replaceAll("^letter[_-]?", "")
                    .replaceAll("^form[_-]?", "");

            if (lowered.equals("!")) lowered = "exclamation";
            if (lowered.equals("?")) lowered = "question";
            if (lowered.equals("exclamation_mark")) lowered = "exclamation";
            if (lowered.equals("question_mark")) lowered = "question";

            if ((lowered.length() == 1 && lowered.charAt(0) >= 'a' && lowered.charAt(0) <= 'z')
                    || lowered.equals("exclamation")
                    || lowered.equals("question")) {
                return lowered;
            }
            lowered = lowered.replaceAll("[^a-z0-9_!?]", "");
            return lowered.isEmpty() ? "a" : lowered;
        }

        return lowered.replaceAll("[^a-z0-9_!?]", "");
    }

    /**
     * Carries one set's counts from summarizeSet into the SetData fields.
     */
    private record SetSummary(int captured, int total, boolean completed) {
    }
}
