/*
 * Builds a read-only chest-style server menu for one collection set, driven by the GUI config
 * stored under guiConfigKey. The chest size comes from the configured row count. The config's base
 * slot map is laid out first, then replaced by the current page's slot map when that page exists.
 * Each slot string becomes a display stack: a rewards summary, a Pokémon sprite with capture
 * status loaded from saved player data, an action-tagged page button, an info item, a main-menu
 * item, or a plain registry item. Clicks are handled here without calling super, so no stack can
 * be taken. Page buttons close this menu and open a fresh instance at the new page.
 */
package me.spin.pixelloot.gui;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.registries.PixelmonGrowths;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.integration.StellarAuraIntegration;
import me.spin.pixelloot.util.ColorTranslator;
import me.spin.pixelloot.util.JsonUtil;
import me.spin.pixelloot.util.PlayerData;
import me.spin.pixelloot.util.SetEntryMatcher;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Paginated GUI menu showing the Pokémon of a set.
 */
public class CustomSetChestMenu extends AbstractContainerMenu {

    /**
     * Page buttons carry a CUSTOM_DATA string under this key, holding one of the two values below.
     * hasAction reads it back in clicked, so a button is recognised by its tag and not by its item
     * type or name.
     */
    private static final String PIXELLOOT_ACTION = "PixelLootAction";
    private static final String ACTION_NEXT_PAGE = "next_page";
    private static final String ACTION_BACK_PAGE = "back_page";

    /**
     * Fallbacks used when the config's nextButton or backButton is blank. rl lowercases them, so
     * the upper-case form resolves the same way.
     */
    private static final String DEFAULT_NEXT_BUTTON = "PIXELMON:TRADE_HOLDER_RIGHT";
    private static final String DEFAULT_BACK_BUTTON = "PIXELMON:TRADE_HOLDER_LEFT";

    /**
     * Holds display stacks only, 9 cells per configured row. Slots refuse placement and clicked
     * never calls super, so nothing moves in or out.
     */
    private final Container container;
    private final ServerPlayer player;
    private final GUIConfigManager guiConfigManager;
    private final SetsConfigManager setsConfigManager;

    private final String guiConfigKey;
    /**
     * 1-based page number. clampPage keeps it in range whenever a page is displayed, and clicked
     * shifts it by one before reopening.
     */
    private int currentPage = 1;
    private final int totalPages;
    /**
     * Set only while clicked closes this menu and opens the next page, so any click arriving
     * during that hand-off is ignored.
     */
    private boolean isPageTransitioning = false;

    public CustomSetChestMenu(int id, Inventory playerInventory, ServerPlayer player,
                              GUIConfigManager guiConfigManager, SetsConfigManager setsConfigManager,
                              String guiConfigKey, int currentPage) {
        super(getMenuTypeForGuiConfig(guiConfigManager, guiConfigKey), id);
        // The super call has already thrown for an unknown key through getMenuTypeForGuiConfig, so
        // this lookup always finds a config.
        this.container = new SimpleContainer(9 * guiConfigManager.guiConfigs.get(guiConfigKey).rows);
        this.player = player;
        this.guiConfigManager = guiConfigManager;
        this.setsConfigManager = setsConfigManager;
        this.guiConfigKey = guiConfigKey;
        this.currentPage = currentPage;

        // This must be assigned before the slots are built, because clampPage and the next/back
        // button visibility both read totalPages.
        this.totalPages = GUIConfigManager.resolveTotalPages(guiConfigManager.guiConfigs.get(guiConfigKey));
        // Lays out the config's base slot map. If the page map turns out missing or empty,
        // displayPage returns early and this layout stays visible. Here getItemStackForSlot still
        // sees the unclamped page passed in.
        adjustContainerSlots(guiConfigManager.guiConfigs.get(guiConfigKey));
        displayPage(clampPage(this.currentPage));
    }

    private void displayPage(int page) {
        GUIConfigManager.GUIConfig guiConfig = guiConfigManager.guiConfigs.get(guiConfigKey);
        // Example: with totalPages 3, a requested page of 5 becomes 3 and a page of 0 becomes 1.
        // Button visibility in getItemStackForSlot reads this field, so it must be set before the
        // stacks are built.
        this.currentPage = clampPage(page);

        if (guiConfig == null) { PixelLoot.getLogger().warn("GUIConfig is null for key: " + guiConfigKey); return; }

        // Page maps are keyed by the page number as text, such as "1" or "2".
        String pageKey = String.valueOf(this.currentPage);
        if (!guiConfig.page.containsKey(pageKey)) {
            PixelLoot.getLogger().warn("Page configuration missing for key: " + pageKey + " in GUI config: " + guiConfigKey);
            return;
        }

        Map<String, String> pageSlots = guiConfig.page.get(pageKey);
        if (pageSlots == null || pageSlots.isEmpty()) {
            PixelLoot.getLogger().warn("No slots configuration for page " + page + " in GUI config: " + guiConfigKey);
            return;
        }

        // The container contents and the slot list are both reset; every cell then gets a slot.
        this.container.clearContent();
        for (int i = 0; i < this.container.getContainerSize(); i++) {
            this.container.setItem(i, ItemStack.EMPTY);
        }
        // Dropping the old slots restarts addSlot numbering at 0. Without this, addCellSlots would
        // append a second full set after the one built earlier.
        this.slots.clear();

        pageSlots.forEach((slotIndexString, itemIdentifier) -> {
            // Slot keys are 1-based. For example, "10" becomes cell 9, which is row 1, column 0. A
            // non-numeric key makes parseInt throw NumberFormatException.
            int slotIndex = Integer.parseInt(slotIndexString) - 1;
            // A key outside the chest, such as "0" or "55" on a 6-row menu, is skipped rather than
            // written.
            if (slotIndex < 0 || slotIndex >= this.container.getContainerSize()) return;

            ItemStack stack = getItemStackForSlot(itemIdentifier);
            this.container.setItem(slotIndex, stack);
        });
        addCellSlots();
    }

    /**
     * One slot per chest cell, in cell order, so menu slot ids equal container indices as the
     * client's chest layout expects.
     */
    private void addCellSlots() {
        for (int slotIndex = 0; slotIndex < this.container.getContainerSize(); slotIndex++) {
            // Positions come from the standard chest grid. Every slot rejects placement, so a
            // player cannot drop a stack into the display.
            this.addSlot(new Slot(this.container, slotIndex,
                    calculateXPosition(slotIndex),
                    calculateYPosition(slotIndex)) {
                @Override public boolean mayPlace(ItemStack stack) { return false; }
            });
        }
    }

    private ItemStack getItemStackForSlot(String identifier) {
        GUIConfigManager.GUIConfig guiConfig = guiConfigManager.guiConfigs.get(guiConfigKey);

        // Every identifier except the "pokemon" prefix is trimmed before comparing. For example,
        // "pokemon12" asks for entry id "12". Anything unmatched is looked up as an item id.
        if ("rewards".equals(identifier.trim())) {
            return createRewardButtonItemStack(guiConfigKey);
        } else if (identifier.startsWith("pokemon")) {
            String pokemonId = identifier.substring("pokemon".length());
            return createPokemonSprite(pokemonId);
        } else if ("nextButton".equals(identifier.trim())) {
            // On the last page the next button becomes an empty stack, and clicked ignores empty
            // stacks, so the button both disappears and stops working.
            return (currentPage < totalPages)
                    ? createButtonStack(buttonOrDefault(guiConfig.nextButton, DEFAULT_NEXT_BUTTON))
                    : ItemStack.EMPTY;
        } else if ("backButton".equals(identifier.trim())) {
            return (currentPage > 1)
                    ? createButtonStack(buttonOrDefault(guiConfig.backButton, DEFAULT_BACK_BUTTON))
                    : ItemStack.EMPTY;
        } else if ("info".equals(identifier.trim())) {
            return createInfoItemStack(guiConfig);
        } else if ("mainMenu".equals(identifier.trim())) {
            return createMainMenuItemStack(guiConfig);
        } else {
            return createRegularItemStack(identifier);
        }
    }

    /**
     * Lowercases the id and splits it at the first colon only. "PIXELMON:TRADE_HOLDER_RIGHT" gives
     * namespace pixelmon and path trade_holder_right. "stone" gives minecraft:stone.
     */
    private static ResourceLocation rl(String raw) {
        String[] parts = raw.toLowerCase(Locale.ROOT).split(":", 2);
        String namespace = parts.length > 1 ? parts[0] : "minecraft";
        String path = parts.length > 1 ? parts[1] : parts[0];
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private ItemStack createInfoItemStack(GUIConfigManager.GUIConfig guiConfig) {
        Item infoItem = BuiltInRegistries.ITEM.get(rl(guiConfig.infoItem.toLowerCase()));
        if (infoItem == null) return ItemStack.EMPTY;

        ItemStack itemStack = new ItemStack(infoItem);
        itemStack.set(DataComponents.CUSTOM_NAME, ColorTranslator.translateToComponent(guiConfig.guiName));

        List<Component> loreLines = new ArrayList<>();
        // Config text may hold a literal backslash followed by n, as written in a file, or a real
        // newline. "Line1\nLine2" with the literal pair gives two lore lines.
        String[] lines = guiConfig.infoLore.contains("\\n")
                ? guiConfig.infoLore.split("\\\\n")
                : guiConfig.infoLore.split("\n");
        for (String line : lines) loreLines.add(ColorTranslator.translateToComponent(line));
        if (!loreLines.isEmpty()) itemStack.set(DataComponents.LORE, new ItemLore(loreLines));
        return itemStack;
    }

    private void adjustContainerSlots(GUIConfigManager.GUIConfig guiConfig) {
        // Base slot keys are 1-based like page keys. Unlike displayPage, this loop does not
        // range-check the index before setItem.
        this.slots.clear();
        this.container.clearContent();

        guiConfig.slots.forEach((slotIndexString, itemIdentifier) -> {
            int slotIndex = Integer.parseInt(slotIndexString) - 1;
            ItemStack stack = getItemStackForSlot(itemIdentifier);
            this.container.setItem(slotIndex, stack);
        });
        addCellSlots();
    }

    private ItemStack createButtonStack(String itemIdentifier) {
        // A blank id yields an empty stack, which clicked treats as nothing to click.
        if (itemIdentifier == null || itemIdentifier.isBlank()) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(rl(itemIdentifier.toLowerCase()));
        if (item == null) return ItemStack.EMPTY;

        ItemStack stack = new ItemStack(item);
        GUIConfigManager.GUIConfig cfg = guiConfigManager.guiConfigs.get(guiConfigKey);

        // Custom display names for common nav buttons
        Component displayNameComponent;
        // The name and the action are both chosen by matching this id, case-insensitively, against
        // the effective next and back ids. Next is tested first, so if both buttons use the same
        // item, the stack acts as next.
        if (cfg != null && itemIdentifier.equalsIgnoreCase(buttonOrDefault(cfg.nextButton, DEFAULT_NEXT_BUTTON))) {
            displayNameComponent = ColorTranslator.translateToComponent("&#004ff9:#736efe:bNext Page");
        } else if (cfg != null && itemIdentifier.equalsIgnoreCase(buttonOrDefault(cfg.backButton, DEFAULT_BACK_BUTTON))) {
            displayNameComponent = ColorTranslator.translateToComponent("&#004ff9:#736efe:bPrevious Page");
        } else {
            displayNameComponent = Component.translatable(item.getDescriptionId());
        }
        stack.set(DataComponents.CUSTOM_NAME, displayNameComponent);

        // Tag the stack with our page action
        String action = null;
        if (cfg != null && itemIdentifier.equalsIgnoreCase(buttonOrDefault(cfg.nextButton, DEFAULT_NEXT_BUTTON))) {
            action = ACTION_NEXT_PAGE;
        } else if (cfg != null && itemIdentifier.equalsIgnoreCase(buttonOrDefault(cfg.backButton, DEFAULT_BACK_BUTTON))) {
            action = ACTION_BACK_PAGE;
        }

        if (action != null) {
            // The tag is built fresh, so the stack's CUSTOM_DATA holds only the action string.
            CompoundTag tag = new CompoundTag();
            tag.putString(PIXELLOOT_ACTION, action);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }

        return stack;
    }

    private ItemStack createMainMenuItemStack(GUIConfigManager.GUIConfig guiConfig) {
        Item mainMenuItem = BuiltInRegistries.ITEM.get(rl(guiConfig.mainMenuItem.toLowerCase()));
        if (mainMenuItem == null) return ItemStack.EMPTY;

        ItemStack stack = new ItemStack(mainMenuItem);
        // clicked rebuilds this exact stack and compares all components. Any change to the name or
        // lore here applies to both the display and the detection.
        stack.set(DataComponents.CUSTOM_NAME, ColorTranslator.translateToComponent("&#004ff9:#736efe:biMain Menu"));

        List<Component> lore = new ArrayList<>();
        // The empty literal renders as a blank spacer line above the hint.
        lore.add(Component.literal(""));
        lore.add(ColorTranslator.translateToComponent("&#004ff9:#736efe:bClick here to return to the Main Menu"));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    private ItemStack createRewardButtonItemStack(String guiConfigKey) {
        GUIConfigManager.GUIConfig guiConfig = guiConfigManager.guiConfigs.get(guiConfigKey);
        if (guiConfig == null) {
            System.err.println("GUI configuration for key " + guiConfigKey + " not found.");
            return ItemStack.EMPTY;
        }

        String rewardItemID = guiConfig.rewardItem;
        if (rewardItemID == null || rewardItemID.isEmpty()) {
            System.err.println("Reward item ID is null or empty for GUI config: " + guiConfigKey);
            return ItemStack.EMPTY;
        }

        Item rewardItem = BuiltInRegistries.ITEM.get(rl(rewardItemID.toLowerCase()));
        if (rewardItem == null) {
            System.err.println("No item found for ID: " + rewardItemID);
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(rewardItem);
        stack.set(DataComponents.CUSTOM_NAME, ColorTranslator.translateToComponent("&#8dd4e3:#3bd6c6:bRewards"));

        List<Component> lore = new ArrayList<>();
        if (guiConfig.rewardLore != null && !guiConfig.rewardLore.isEmpty()) {
            // Uses the same literal-or-real newline rule as the info lore, but also trims each
            // line.
            String[] lines = guiConfig.rewardLore.contains("\\n")
                    ? guiConfig.rewardLore.split("\\\\n")
                    : guiConfig.rewardLore.split("\n");
            for (String line : lines) lore.add(ColorTranslator.translateToComponent(line.trim()));
        }

        // Only keys with the "set" prefix get a reward section. For example, "set3" looks up set
        // "3", while a key like "main" shows only the configured lore.
        String setId = guiConfigKey.startsWith("set") ? guiConfigKey.substring(3) : null;
        SetsConfigManager.SetConfig setCfg = null;
        if (setId != null && !setId.isEmpty()) {
            setCfg = setsConfigManager.pixelLootSetsConfig.sets.get(setId);
        }

        if (setCfg != null) {
            // The blank separator is added only when configured lore sits above the reward list.
            if (!lore.isEmpty()) lore.add(ColorTranslator.translateToComponent(""));
            // A negative configured amount is displayed as 0.
            int amount = Math.max(0, setCfg.rewardAmount);
            lore.add(ColorTranslator.translateToComponent("&#8dd4e3:#3bd6c6:bRewards upon completion: &7(" + amount + ")"));

            if (setCfg.rewards != null && !setCfg.rewards.isEmpty()) {
                List<Map.Entry<String, SetsConfigManager.Reward>> entries = new ArrayList<>(setCfg.rewards.entrySet());
                // Keys are sorted as strings, so reward "10" is listed before reward "2".
                entries.sort(Map.Entry.comparingByKey());
                for (var e : entries) {
                    SetsConfigManager.Reward r = e.getValue();
                    // A null reward entry still gets a line, with the name "Unnamed Reward" and a
                    // 0% chance.
                    String rName = (r != null && r.name != null) ? r.name.trim() : "Unnamed Reward";
                    double chance = (r != null) ? r.chance : 0.0;
                    String line = "* " + rName + " &7(" + trimTrailingZeros(chance) + "%)";
                    lore.add(ColorTranslator.translateToComponent(line));
                }
            } else {
                lore.add(ColorTranslator.translateToComponent("&7* No rewards configured"));
            }
        }

        if (!lore.isEmpty()) stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    /**
     * Drops trailing zeros and rounds to at most four decimals. 12.50 becomes "12.5", 5.0 becomes
     * "5", and 33.333333 becomes "33.3333". The decimal separator follows the JVM's default
     * locale.
     */
    private static String trimTrailingZeros(double value) {
        DecimalFormat df = new DecimalFormat("0.####");
        df.setDecimalSeparatorAlwaysShown(false);
        return df.format(value);
    }

    private ItemStack createPokemonSprite(String pokemonId) {
        // The set id is the GUI key with every occurrence of "set" removed, so "set3" looks up
        // "3".
        SetsConfigManager.SetConfig setConfig = setsConfigManager.pixelLootSetsConfig.sets.get(guiConfigKey.replace("set", ""));
        if (setConfig == null) { PixelLoot.getLogger().warn("Set config not found for key: " + guiConfigKey); return ItemStack.EMPTY; }

        SetsConfigManager.PokemonEntry pokemonEntry = null;
        for (SetsConfigManager.PokemonEntry pe : setConfig.pokemon) {
            // Ids are compared as text, so entry id 7 matches "7" but not "07".
            if (Integer.toString(pe.id).equals(pokemonId)) { pokemonEntry = pe; break; }
        }
        if (pokemonEntry == null) { PixelLoot.getLogger().warn("Pokemon entry not found for ID: {} in set: {}", pokemonId, guiConfigKey); return ItemStack.EMPTY; }

        Item spriteItem = BuiltInRegistries.ITEM.get(rl("pixelmon:pixelmon_sprite"));
        if (spriteItem == null) return ItemStack.EMPTY;
        ItemStack sprite = new ItemStack(spriteItem);

        Species species;
        // Any-species entries skip the name lookup and show a random species
        if (SetEntryMatcher.isAnySpecies(pokemonEntry)) {
            // A random species is drawn on every build, so each page rebuild can show a different
            // sprite for the same entry.
            species = PixelmonSpecies.getRandomSpecies();
        } else {
            Optional<Species> optSpecies = PixelmonSpecies.fromName(pokemonEntry.name).getValue();
            if (optSpecies.isEmpty()) {
                PixelLoot.getLogger().warn("Species not found for name: {}", pokemonEntry.name);
                // An unknown species name still yields the bare sprite, but with no name, capture
                // lore or display data.
                return sprite;
            }
            species = optSpecies.get();
        }

        CompoundTag px = new CompoundTag();
        // Display data for the sprite stack. Gender is fixed to male and growth to ordinary,
        // regardless of the entry.
        px.putShort("ndex", (short) species.getDex());

        // Form: if unset, "any" or "none", use the default form for display
        px.putString("form", (pokemonEntry.form == null
                || pokemonEntry.form.equalsIgnoreCase("none")
                || pokemonEntry.form.equalsIgnoreCase("any"))
                ? species.getDefaultForm().getName()
                : pokemonEntry.form);

        px.putString("gender", Gender.MALE.toString());

        // Palette: if unset or "any", use "none" for display
        px.putString("palette", (pokemonEntry.palette == null
                || pokemonEntry.palette.equalsIgnoreCase("any"))
                ? "none"
                : pokemonEntry.palette);

        px.putString("growth", PixelmonGrowths.ORDINARY.toString());
        sprite.set(DataComponents.CUSTOM_DATA, CustomData.of(px));

        sprite.set(DataComponents.CUSTOM_NAME, ColorTranslator.translateToComponent(pokemonEntry.displayName));

        // Player data is loaded from JSON once per sprite, so a page with many sprites loads it
        // many times per build.
        boolean isCaptured = checkIfPokemonCaptured(player, guiConfigKey.replace("set", ""), pokemonEntry);
        // The gradient codes render the status green when captured and red when not.
        String captureStatus = isCaptured ? "&#056608:#52C755:bu" : "&#5B0522:#A20025:bu";
        String captureStatusText = isCaptured ? "True" : "False";
        String loreText = "&#FF9B00:#F9FB00:bCaptured: " + captureStatus + " " + captureStatusText;

        List<Component> lore = new ArrayList<>();
        lore.add(ColorTranslator.translateToComponent(loreText));

        if (SetEntryMatcher.isAnySpecies(pokemonEntry)) {
            lore.add(ColorTranslator.translateToComponent("&bAny Pok\u00e9mon species is acceptable"));
        }

        // Aura hint
        if (StellarAuraIntegration.requiresAura(pokemonEntry.aura)) {
            lore.add(ColorTranslator.translateToComponent("&dAura: &f" + StellarAuraIntegration.displayName(pokemonEntry.aura)));
        }
        sprite.set(DataComponents.LORE, new ItemLore(lore));
        return sprite;
    }

    private boolean checkIfPokemonCaptured(ServerPlayer player, String setId, SetsConfigManager.PokemonEntry pokemonEntry) {
        // Data that fails to load counts as not captured, so the sprite still renders, just marked
        // False.
        PlayerData data = getPlayerData(player);
        if (data == null) return false;

        // The set's progress may be absent; it is passed as-is to SetEntryMatcher, which decides
        // the result.
        PlayerData.SetProgress progress = data.getSetsProgress().get(setId);
        return SetEntryMatcher.isCaptured(progress, pokemonEntry);
    }


    private PlayerData getPlayerData(ServerPlayer player) {
        try {
            // Any exception is caught and logged with the player's profile name. The caller
            // receives null instead of a failure.
            return JsonUtil.loadPlayerData(player);
        } catch (Exception e) {
            PixelLoot.getLogger().warn("Failed to load playerdata for {}: {}", player.getGameProfile().getName(), e.toString());
            return null;
        }
    }

    private static String safeLower(String s) {
        // Turns null into "" and otherwise trims and lowercases with the root locale, so " Base "
        // becomes "base".
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean areBaseSynonyms(String a, String b) {
        // Both inputs must already be lowercased and trimmed. ("none", "default") gives true,
        // while ("base", "alolan") gives false.
        Set<String> base = Set.of("", "base", "none", "default", "normal", "standard");
        return base.contains(a) && base.contains(b);
    }

    private static String normalizePaletteToken(String pal) {
        // Runs of whitespace become underscores, and empty or "default" become "none". Then
        // anything outside a-z, 0-9 and _ is stripped. " Dark Shiny " becomes "dark_shiny", and
        // null becomes "none".
        String s = safeLower(pal).replaceAll("\\s+", "_");
        if (s.isEmpty() || s.equals("default")) s = "none";
        return s.replaceAll("[^a-z0-9_]", "");
    }

    private static String normalizeFormToken(String speciesName, String formIn) {
        // The curly apostrophe is first unified and later stripped by the final filter, so
        // "Farfetch’d" becomes "farfetchd". Empty and the base synonyms all collapse to "base".
        String s = safeLower(formIn).replaceAll("\\s+", "_").replace('\u2019', '\'');
        if (s.isEmpty() || s.equals("default") || s.equals("normal") || s.equals("standard") || s.equals("none")) {
            s = "base";
        }

        if ("unown".equalsIgnoreCase(speciesName)) {
            // Unown prefixes are removed in turn. "Letter-B" becomes "letter-b" and then "b", and
            // "Question Mark" becomes "question_mark" and then "question".
            s = s.replaceAll("^unown[_-]?", "")
                    .replaceAll("^letter[_-]?", "")
                    .replaceAll("^form[_-]?", "");
            if (s.equals("!")) s = "exclamation";
            if (s.equals("?")) s = "question";
            if (s.equals("exclamation_mark")) s = "exclamation";
            if (s.equals("question_mark")) s = "question";
            if ((s.length() == 1 && s.charAt(0) >= 'a' && s.charAt(0) <= 'z') || s.equals("exclamation") || s.equals("question")) {
                return s;
            }
            s = s.replaceAll("[^a-z0-9_!?]", "");
            // If filtering leaves nothing, such as for "#", the form defaults to "a". An empty
            // input instead became "base" earlier and is returned as "base".
            if (s.isEmpty()) s = "a";
            return s;
        }

        // Non-Unown forms keep letters, digits, _, ! and ?, so "Alolan Form" becomes
        // "alolan_form".
        return s.replaceAll("[^a-z0-9_!?]", "");
    }

    private ItemStack createRegularItemStack(String identifier) {
        Item item = BuiltInRegistries.ITEM.get(rl(identifier.toLowerCase()));
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private static MenuType<?> getMenuTypeForGuiConfig(GUIConfigManager guiConfigManager, String guiConfigKey) {
        GUIConfigManager.GUIConfig guiConfig = guiConfigManager.guiConfigs.get(guiConfigKey);
        // This runs inside the super call, so a missing key aborts construction before any field
        // is set.
        if (guiConfig == null) throw new IllegalStateException("GUI configuration for key " + guiConfigKey + " not found.");
        return determineMenuType(guiConfig.rows);
    }

    private static MenuType<?> determineMenuType(int rows) {
        return switch (rows) {
            case 1 -> MenuType.GENERIC_9x1;
            case 2 -> MenuType.GENERIC_9x2;
            case 3 -> MenuType.GENERIC_9x3;
            case 4 -> MenuType.GENERIC_9x4;
            case 5 -> MenuType.GENERIC_9x5;
            case 6 -> MenuType.GENERIC_9x6;
            // Only 1 to 6 rows map to vanilla chest types. Any other count fails construction.
            default -> throw new IllegalArgumentException("Unsupported row count: " + rows);
        };
    }

    private int clampPage(int page) {
        // The inner max keeps the upper bound at 1 or more, so a totalPages of 0 still clamps
        // every page to 1.
        return Math.max(1, Math.min(Math.max(1, totalPages), page));
    }

    private static boolean hasAction(ItemStack stack, String action) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return false;

        // copyTag returns a copy, so reading it leaves the stack's data untouched.
        CompoundTag tag = customData.copyTag();
        // Only a string tag counts, so a non-string value under the same key does not match.
        return tag.contains(PIXELLOOT_ACTION, Tag.TAG_STRING) && action.equals(tag.getString(PIXELLOOT_ACTION));
    }

    private static String buttonOrDefault(String configured, String fallback) {
        return (configured == null || configured.isBlank()) ? fallback : configured;
    }

    /**
     * Standard chest pixel grid with 18-pixel cells. Cell 10 sits at column 1, row 1, which is x
     * 26, y 36.
     */
    private int calculateXPosition(int slot) { return 8 + (slot % 9) * 18; }
    private int calculateYPosition(int slot) { return 18 + (slot / 9) * 18; }

    /**
     * Always valid, so distance or any other check never closes the menu; it closes only by the
     * player or by the code here.
     */
    @Override public boolean stillValid(Player player) { return true; }

    private void clearPlayerCursor() {
        // Container id -1 addresses the client's carried cursor stack, so this makes the client
        // show nothing held.
        player.connection.send(new ClientboundContainerSetSlotPacket(-1, 1, 0, ItemStack.EMPTY));
    }

    @Override
    public void clicked(int slotId, int dragType, ClickType clickType, Player playerEntity) {
        // Clicks outside the window arrive with negative ids such as -999 and are dropped here,
        // along with client-side calls and clicks made during a page hand-off.
        if (playerEntity.level().isClientSide || isPageTransitioning || slotId < 0 || slotId >= this.slots.size()) return;

        // Shift-click, collect-all, creative clone and throw all close the menu outright instead
        // of acting on the display.
        if (clickType == ClickType.QUICK_MOVE || clickType == ClickType.PICKUP_ALL
                || clickType == ClickType.CLONE || clickType == ClickType.THROW) {
            clearPlayerCursor();
            playerEntity.closeContainer();
            return;
        }

        ItemStack clickedItem = this.slots.get(slotId).getItem();
        if (clickedItem.isEmpty()) return;

        // super.clicked is never called, so the server moves nothing. Clearing the cursor removes
        // anything the client may show as picked up from its own handling of the click.
        clearPlayerCursor();

        GUIConfigManager.GUIConfig guiConfig = guiConfigManager.guiConfigs.get(guiConfigKey);
        // The main-menu stack is rebuilt with the same method, so equality of item and components
        // identifies the button.
        ItemStack mainMenuItemStack = createMainMenuItemStack(guiConfig);

        // The page bounds are checked again alongside the tag, so a stale button from an earlier
        // render cannot push past the first or last page.
        boolean isNextButton = hasAction(clickedItem, ACTION_NEXT_PAGE) && this.currentPage < this.totalPages;
        boolean isBackButton = hasAction(clickedItem, ACTION_BACK_PAGE) && this.currentPage > 1;
        boolean isMainMenuButton = ItemStack.isSameItemSameComponents(clickedItem, mainMenuItemStack);

        if (isNextButton || isBackButton) {
            isPageTransitioning = true;
            clearPlayerCursor();
            // Only this closing instance's field changes. The new menu receives the page through
            // openNewGuiPage and clamps it again.
            this.currentPage += (isNextButton ? 1 : -1);
            clearPlayerCursor();
            openNewGuiPage(this.currentPage, playerEntity);
            isPageTransitioning = false;
        } else if (isMainMenuButton) {
            clearPlayerCursor();
            handleMainMenu();
        }
    }

    private void handleMainMenu() {
        // The set menu is closed first, then the main menu opens at page 1 under the key "main".
        player.closeContainer();
        SimpleMenuProvider simpleMenuProvider = new SimpleMenuProvider(
                (id, inventory, player) -> new CustomChestMenu(id, inventory, this.player,
                        guiConfigManager, setsConfigManager, "main", 1),
                Component.literal("Main GUI"));
        player.openMenu(simpleMenuProvider);
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Wipes the display stacks once the menu closes, so nothing lingers in the container
        // object.
        for (int i = 0; i < this.container.getContainerSize(); i++) {
            this.container.setItem(i, ItemStack.EMPTY);
        }
    }

    /**
     * Drag-splitting, collect-all and internal moves are all refused, matching the click handling
     * above.
     */
    @Override public boolean canDragTo(Slot slot) { return false; }
    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }
    @Override protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) { return false; }

    private void openNewGuiPage(int page, Player playerEntity) {
        clearPlayerCursor();
        // Closing before opening makes the current instance's removed run, clearing its container
        // before the replacement menu appears.
        playerEntity.closeContainer();

        SimpleMenuProvider newMenuProvider = new SimpleMenuProvider(
                (id, inventory, player) -> new CustomSetChestMenu(id, inventory, (ServerPlayer) player,
                        guiConfigManager, setsConfigManager, guiConfigKey, page),
                ColorTranslator.translateToComponent(guiConfigManager.guiConfigs.get(guiConfigKey).guiName));
        playerEntity.openMenu(newMenuProvider);

        clearPlayerCursor();
    }
}
