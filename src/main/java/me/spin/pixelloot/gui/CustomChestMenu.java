/*
 * Builds a server-side chest screen from a named GUI config and reacts to clicks on it. The
 * constructor picks a chest menu type from the config's row count, sizes a container to match,
 * clamps the requested page and draws it. displayPage fills cells from the page's slot map through
 * getItemStackForSlot, which turns each value into a paging button, a set icon (or a barrier when
 * the player lacks the set's permission, read from a per-player JSON file), or a plain registry
 * item, then locks every cell and appends the player's inventory slots. clicked routes clicks on
 * cells: items tagged with SetIdentifier open a CustomSetChestMenu, tagged paging buttons redraw
 * this same menu in place, and clicks on player slots fall through to the default handling.
 */
package me.spin.pixelloot.gui;

import com.google.gson.Gson;
import com.pixelmonmod.api.registry.RegistryValue;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.registries.PixelmonGrowths;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.util.ColorTranslator;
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
import net.minecraft.world.MenuProvider;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public class CustomChestMenu extends AbstractContainerMenu {

    /**
     * Custom-data key that marks paging buttons; createButtonStack writes it and hasAction reads
     * it back when a cell is clicked.
     */
    private static final String PIXELLOOT_ACTION   = "PixelLootAction";
    private static final String ACTION_NEXT_PAGE   = "next_page";
    private static final String ACTION_BACK_PAGE   = "back_page";
    /**
     * Fallback item ids used when the config's nextButton or backButton is null or blank; rl
     * lowercases them and splits them into namespace and path.
     */
    private static final String DEFAULT_NEXT_BUTTON= "PIXELMON:TRADE_HOLDER_RIGHT";
    private static final String DEFAULT_BACK_BUTTON= "PIXELMON:TRADE_HOLDER_LEFT";

    private final Container container;
    private final ServerPlayer player;
    private final GUIConfigManager guiConfigManager;
    private final SetsConfigManager setsConfigManager;
    private final String guiConfigKey;
    /**
     * 1-based page number, kept within 1..max(1, totalPages) by clampPage; clicked changes it
     * before displayPage redraws.
     */
    private int currentPage;
    private final int totalPages;
    /**
     * Count of menu slots that belong to the container. Slot ids below it are GUI cells, and ids
     * from it onward are the player inventory slots added after them.
     */
    private int guiSlotCount;

    public CustomChestMenu(
            int id,
            Inventory playerInventory,
            ServerPlayer player,
            GUIConfigManager guiConfigManager,
            SetsConfigManager setsConfigManager,
            String guiConfigKey,
            int currentPage) {
        // super must run first, so the menu type is derived statically from the config: an unknown
        // key throws IllegalStateException here, and a row count outside 1..6 throws
        // IllegalArgumentException.
        super(getMenuTypeForGuiConfig(guiConfigManager, guiConfigKey), id);
        this.guiConfigManager = guiConfigManager;
        this.setsConfigManager = setsConfigManager;
        this.player = player;
        this.guiConfigKey = guiConfigKey;

        GUIConfigManager.GUIConfig cfg = guiConfigManager.guiConfigs.get(guiConfigKey);
        int rows = cfg != null ? cfg.rows : 6;
        // Nine cells per row, so a 3-row config gives 27 cells.
        this.container = new SimpleContainer(9 * rows);

        // totalPages must be assigned before clampPage, which reads it; with 3 pages, a requested
        // page 5 opens page 3.
        this.totalPages = GUIConfigManager.resolveTotalPages(cfg);
        this.currentPage = clampPage(currentPage);
        displayPage(this.currentPage);
    }

    /**
     * Reads config/pixelloot/players/<uuid>.json with Gson on each call. Any failure, such as a
     * missing file or malformed JSON, is logged as a warning and returns null, which
     * playerHasPermission treats as holding no permissions.
     */
    private PlayerData getPlayerData(String playerUUID) {
        String filePath = "config/pixelloot/players/" + playerUUID + ".json";
        try (FileReader reader = new FileReader(filePath)) {
            return new Gson().fromJson(reader, PlayerData.class);
        } catch (Exception e) {
            PixelLoot.getLogger().warn("Failed to load player data {}: {}", playerUUID, e.getMessage());
            return null;
        }
    }

    private boolean playerHasPermission(ServerPlayer player, String permission) {
        // A permission of "none", in any case, grants access without reading the player file.
        // Otherwise the file is read again for each set cell drawn.
        if ("none".equalsIgnoreCase(permission)) return true;
        PlayerData data = getPlayerData(player.getStringUUID());
        return data != null && data.getPermissions().contains(permission);
    }

    private void displayPage(int page) {
        GUIConfigManager.GUIConfig guiConfig = guiConfigManager.guiConfigs.get(guiConfigKey);
        // An unknown page key returns before anything is cleared, so the menu keeps its current
        // contents.
        if (guiConfig == null || !guiConfig.page.containsKey(String.valueOf(page))) return;

        // Clearing the slot list and the container lets the same menu instance redraw for a new
        // page. The player slots are re-added afterwards, so their ids always follow the GUI
        // cells.
        this.slots.clear();
        container.clearContent();

        // currentPage is set here, before any cell is built, because getItemStackForSlot reads it
        // to decide whether the paging buttons appear.
        this.currentPage = clampPage(page);
        Map<String, String> pageSlots = guiConfig.page.get(String.valueOf(currentPage));

        // Slot keys are 1-based, so key "1" fills container index 0. Out-of-range keys are
        // skipped, and a non-numeric key throws NumberFormatException. Every cell gets a Slot, in
        // cell order, so menu slot ids equal container indices as the client's chest layout expects.
        for (Map.Entry<String, String> entry : pageSlots.entrySet()) {
            int slotIndex = Integer.parseInt(entry.getKey()) - 1;
            if (slotIndex < 0 || slotIndex >= container.getContainerSize()) continue;

            ItemStack itemStack = getItemStackForSlot(entry.getValue());
            container.setItem(slotIndex, itemStack);
        }
        for (int slotIndex = 0; slotIndex < container.getContainerSize(); slotIndex++) {
            addLockedSlot(slotIndex, calculateXPosition(slotIndex), calculateYPosition(slotIndex));
        }

        // With 6 rows this is 54, and the player's inventory then occupies slot ids 54 to 89.
        this.guiSlotCount = this.slots.size();
        addPlayerInventorySlots(guiConfig.rows);
    }

    /**
     * The anonymous Slot refuses placing and taking, and onTake does nothing, so the default
     * container logic cannot move GUI items.
     */
    private Slot addLockedSlot(int slotIndex, int x, int y) {
        return this.addSlot(new Slot(container, slotIndex, x, y) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return false; }
            @Override public void onTake(Player player, ItemStack stack) {}
        });
    }

    private void addPlayerInventorySlots(int rows) {
        // Player rows start below the chest cells plus a gap; for 6 rows, invY is 18 + 108 + 14 =
        // 140 and the hotbar sits at 198.
        int invY = 18 + rows * 18 + 14;

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Inventory indices 9..35 hold the three main rows, so r = 1, c = 2 gives index
                // 20; the hotbar below uses indices 0..8.
                int index = c + r * 9 + 9;
                int x = 8 + c * 18;
                int y = invY + r * 18;
                this.addSlot(new Slot(player.getInventory(), index, x, y));
            }
        }

        int hotbarY = invY + 58;
        for (int c = 0; c < 9; c++) {
            int x = 8 + c * 18;
            this.addSlot(new Slot(player.getInventory(), c, x, hotbarY));
        }
    }

    /**
     * Values are matched in this order: nextButton, then backButton (both case-insensitive), then
     * anything starting with lowercase "set", then a plain item id. The next button appears only
     * while currentPage < totalPages, and the back button only above page 1, so a single-page GUI
     * shows neither.
     */
    private ItemStack getItemStackForSlot(String identifier) {
        GUIConfigManager.GUIConfig guiConfig = guiConfigManager.guiConfigs.get(guiConfigKey);
        if (guiConfig == null) return ItemStack.EMPTY;
        String trimmed = identifier.trim();

        if ("nextButton".equalsIgnoreCase(trimmed)) {
            if (currentPage < totalPages) {
                return createButtonStack(buttonOrDefault(guiConfig.nextButton, DEFAULT_NEXT_BUTTON));
            }
            return ItemStack.EMPTY;
        }

        if ("backButton".equalsIgnoreCase(trimmed)) {
            if (currentPage > 1) {
                return createButtonStack(buttonOrDefault(guiConfig.backButton, DEFAULT_BACK_BUTTON));
            }
            return ItemStack.EMPTY;
        }

        // "setfoo" looks up set id "foo". An unknown id skips the permission check, and
        // createSetItemStack then returns EMPTY.
        if (trimmed.startsWith("set")) {
            String setId = trimmed.substring(3);
            SetsConfigManager.SetConfig setConfig = setsConfigManager.pixelLootSetsConfig.sets.get(setId);
            if (setConfig != null && !playerHasPermission(player, setConfig.permission)) {
                // The barrier carries no SetIdentifier, so clicking a locked set does nothing.
                return createBarrierItemStack(setConfig.name, setConfig.errorMessage);
            }
            return createSetItemStack(trimmed);
        }

        return createRegularItemStack(trimmed);
    }

    private ItemStack createButtonStack(String itemIdentifier) {
        if (itemIdentifier == null || itemIdentifier.isBlank()) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(rl(itemIdentifier));
        if (item == null) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(item);

        GUIConfigManager.GUIConfig cfg = guiConfigManager.guiConfigs.get(guiConfigKey);
        String action = null;
        // The action is chosen by comparing the item id, case-insensitively, with the configured
        // or default next id first and the back id second. If both buttons use the same item, both
        // stacks are tagged next_page.
        if (cfg != null && itemIdentifier.equalsIgnoreCase(buttonOrDefault(cfg.nextButton, DEFAULT_NEXT_BUTTON))) {
            action = ACTION_NEXT_PAGE;
        } else if (cfg != null && itemIdentifier.equalsIgnoreCase(buttonOrDefault(cfg.backButton, DEFAULT_BACK_BUTTON))) {
            action = ACTION_BACK_PAGE;
        }

        if (action != null) {
            CompoundTag tag = new CompoundTag();
            tag.putString(PIXELLOOT_ACTION, action);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    private static ResourceLocation rl(String raw) {
        // Lowercases the id and splits it at the first colon, so "PIXELMON:TRADE_HOLDER_RIGHT"
        // becomes pixelmon:trade_holder_right and "stone" becomes minecraft:stone.
        // fromNamespaceAndPath throws on characters that are not valid in a resource location.
        String[] parts = raw.toLowerCase(Locale.ROOT).split(":", 2);
        String namespace = parts.length > 1 ? parts[0] : "minecraft";
        String path = parts.length > 1 ? parts[1] : parts[0];
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private ItemStack createBarrierItemStack(String setName, String errorMessage) {
        ItemStack stack = new ItemStack(Items.BARRIER);
        stack.set(DataComponents.CUSTOM_NAME, ColorTranslator.translateToComponent(setName));
        List<Component> lines = new ArrayList<>(2);
        // A blank first lore line separates the name from the error message.
        lines.add(Component.literal(""));
        lines.add(ColorTranslator.translateToComponent(errorMessage));
        stack.set(DataComponents.LORE, new ItemLore(lines));
        return stack;
    }

    private ItemStack createRegularItemStack(String identifier) {
        Item item = BuiltInRegistries.ITEM.get(rl(identifier));
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private ItemStack createSetItemStack(String setIdentifier) {
        String setId = setIdentifier.substring(3);
        SetsConfigManager.SetConfig cfg = setsConfigManager.pixelLootSetsConfig.sets.get(setId);
        if (cfg == null) return ItemStack.EMPTY;

        // A "sprite" set picks one configured Pokémon at random on each draw, so its icon can
        // change whenever the page is redrawn. Any other material becomes a named item carrying
        // SetIdentifier.
        if ("sprite".equalsIgnoreCase(cfg.material)) {
            if (cfg.pokemon.isEmpty()) return ItemStack.EMPTY;
            // Math.random() is in [0, 1), so the floored index always falls within 0..size-1.
            int i = (int) (Math.random() * cfg.pokemon.size());
            SetsConfigManager.PokemonEntry pick = cfg.pokemon.get(i);
            return createPokemonSprite(pick, cfg.name, cfg.lore, setIdentifier);
        } else {
            Item material = BuiltInRegistries.ITEM.get(rl(cfg.material.toLowerCase(Locale.ROOT)));
            if (material == null) return ItemStack.EMPTY;

            ItemStack stack = new ItemStack(material);
            stack.set(DataComponents.CUSTOM_NAME, ColorTranslator.translateToComponent(cfg.name));

            List<Component> loreLines = new ArrayList<>();
            // Splitting an empty lore string yields one empty string, so the lore list is never
            // empty here.
            for (String line : cfg.lore.split("\n")) {
                loreLines.add(ColorTranslator.translateToComponent(line));
            }
            if (!loreLines.isEmpty()) stack.set(DataComponents.LORE, new ItemLore(loreLines));

            CompoundTag cd = new CompoundTag();
            cd.putString("SetIdentifier", setIdentifier);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(cd));

            return stack;
        }
    }

    /**
     * Builds a pixelmon_sprite item whose custom data holds the species dex number, a form, a
     * fixed male gender, a palette and ordinary growth, plus SetIdentifier so that clicked opens
     * the set. If the species cannot be resolved, the bare sprite is returned with no name, lore
     * or SetIdentifier, so clicking it does nothing.
     */
    private ItemStack createPokemonSprite(
            SetsConfigManager.PokemonEntry pokemonEntry,
            String setName,
            String setLore,
            String setIdentifier) {

        Item spriteItem = BuiltInRegistries.ITEM.get(rl("pixelmon:pixelmon_sprite"));
        if (spriteItem == null) return ItemStack.EMPTY;
        ItemStack sprite = new ItemStack(spriteItem);

        Species species;
        if (SetEntryMatcher.isAnySpecies(pokemonEntry)) {
            species = PixelmonSpecies.getRandomSpecies();
        } else {
            RegistryValue<Species> registryValue = PixelmonSpecies.fromName(pokemonEntry.name);
            species = registryValue == null ? null : registryValue.getValue().orElse(null);
        }
        if (species == null) return sprite;

        CompoundTag px = new CompoundTag();
        px.putShort("ndex", (short) species.getDex());

        // A null form, "none" or "any" falls back to the species' default form name.
        px.putString("form",
                (pokemonEntry.form == null || pokemonEntry.form.equalsIgnoreCase("none") || pokemonEntry.form.equalsIgnoreCase("any"))
                        ? species.getDefaultForm().getName()
                        : pokemonEntry.form
        );

        px.putString("gender", Gender.MALE.toString());

        // A null palette or "any" is stored as "none".
        px.putString("palette",
                (pokemonEntry.palette == null || pokemonEntry.palette.equalsIgnoreCase("any")) ? "none" : pokemonEntry.palette
        );

        px.putString("growth", PixelmonGrowths.ORDINARY.toString());
        px.putString("SetIdentifier", setIdentifier);

        sprite.set(DataComponents.CUSTOM_DATA, CustomData.of(px));
        sprite.set(DataComponents.CUSTOM_NAME, ColorTranslator.translateToComponent(setName));

        List<Component> loreLines = new ArrayList<>();
        for (String line : setLore.split("\n")) loreLines.add(ColorTranslator.translateToComponent(line));
        if (!loreLines.isEmpty()) sprite.set(DataComponents.LORE, new ItemLore(loreLines));

        return sprite;
    }

    /**
     * Accepts only ids prefixed with "Minecraft:" or "Pixelmon:", in any case, and lowercases the
     * path. Any other prefix, or an id with no prefix, gives EMPTY.
     */
    private ItemStack getSimplifiedItemStack(String item) {
        String s = item.trim();
        ResourceLocation loc = null;
        if (s.regionMatches(true, 0, "Minecraft:", 0, "Minecraft:".length())) {
            String path = s.substring("Minecraft:".length()).toLowerCase(Locale.ROOT);
            loc = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        } else if (s.regionMatches(true, 0, "Pixelmon:", 0, "Pixelmon:".length())) {
            String path = s.substring("Pixelmon:".length()).toLowerCase(Locale.ROOT);
            loc = ResourceLocation.fromNamespaceAndPath("pixelmon", path);
        }
        if (loc != null) {
            Item it = BuiltInRegistries.ITEM.get(loc);
            if (it != null) return new ItemStack(it);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Cell 10 lands at column 1 and row 1, so x is 8 + 18 = 26 and y is 18 + 18 = 36.
     */
    private int calculateXPosition(int slot) { return 8 + slot % 9 * 18; }
    private int calculateYPosition(int slot) { return 18 + slot / 9 * 18; }

    private static MenuType<?> getMenuTypeForGuiConfig(GUIConfigManager guiConfigManager, String guiConfigKey) {
        GUIConfigManager.GUIConfig guiConfig = guiConfigManager.guiConfigs.get(guiConfigKey);
        if (guiConfig == null) throw new IllegalStateException("GUI configuration for key " + guiConfigKey + " not found.");
        return determineMenuType(guiConfig.rows);
    }

    /**
     * Row counts 1 to 6 map to the vanilla generic chest menus, and any other value throws.
     */
    private static MenuType<?> determineMenuType(int rows) {
        switch (rows) {
            case 1: return MenuType.GENERIC_9x1;
            case 2: return MenuType.GENERIC_9x2;
            case 3: return MenuType.GENERIC_9x3;
            case 4: return MenuType.GENERIC_9x4;
            case 5: return MenuType.GENERIC_9x5;
            case 6: return MenuType.GENERIC_9x6;
            default: throw new IllegalArgumentException("Unsupported row count: " + rows);
        }
    }

    /**
     * max(1, totalPages) keeps the upper bound at least 1, so a zero or negative page count still
     * yields page 1.
     */
    private int clampPage(int page) { return Math.max(1, Math.min(Math.max(1, totalPages), page)); }

    private static boolean hasAction(ItemStack stack, String action) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return false;
        // copyTag reads a copy of the tag; the value must be stored as a string to match.
        CompoundTag tag = customData.copyTag();
        return tag.contains(PIXELLOOT_ACTION, Tag.TAG_STRING)
            && action.equals(tag.getString(PIXELLOOT_ACTION));
    }

    private static String buttonOrDefault(String configured, String fallback) {
        return (configured != null && !configured.isBlank()) ? configured : fallback;
    }

    /**
     * The menu never closes for distance. Shift-click moves, drags and double-click collection are
     * all refused, and this also applies to the player's own slots.
     */
    @Override public boolean stillValid(Player player) { return true; }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean canDragTo(Slot slot) { return false; }
    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return false; }
    @Override protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) { return false; }

    private void clearPlayerCursor() {
        // Locked GUI slots give nothing, so a carried stack is the player's own, picked up from
        // their inventory: it stays on the cursor.
        if (!this.getCarried().isEmpty()) return;
        // Container id -1 addresses the client's cursor stack
        player.connection.send(new ClientboundContainerSetSlotPacket(-1, 1, 0, ItemStack.EMPTY));
    }

    /**
     * Closes the current menu and opens a fresh instance that re-reads the config and clamps the
     * page again. Its title is the config's guiName.
     */
    private void openNewGuiPage(int page, Player playerEntity) {
        player.closeContainer();
        MenuProvider newMenuProvider = new SimpleMenuProvider(
                (id, inventory, p) -> new CustomChestMenu(id, inventory, (ServerPlayer) p,
                        guiConfigManager, setsConfigManager, guiConfigKey, page),
                Component.literal(guiConfigManager.guiConfigs.get(guiConfigKey).guiName)
        );
        playerEntity.openMenu(newMenuProvider);
    }

    @Override
    public void clicked(int slotId, int dragType, ClickType clickType, Player playerEntity) {
        // The cursor is emptied on every click, before any check, so no GUI item stays carried;
        // the player's own carried item stays. Outside clicks with a negative slot id then do nothing.
        this.clearPlayerCursor();
        if (playerEntity.level().isClientSide || slotId < 0) return;

        // These click types are refused on every slot, so only ordinary pickup-style clicks on
        // player slots ever reach the default handler.
        if (clickType == ClickType.QUICK_MOVE ||
            clickType == ClickType.PICKUP_ALL ||
            clickType == ClickType.QUICK_CRAFT ||
            clickType == ClickType.SWAP ||
            clickType == ClickType.CLONE ||
            clickType == ClickType.THROW) {
            this.broadcastChanges();
            return;
        }

        // Ids past the slot list are ignored, which keeps slots.get below within bounds.
        if (slotId >= this.slots.size()) {
            this.broadcastChanges();
            return;
        }

        if (slotId < guiSlotCount) {
            ItemStack clickedItem = this.slots.get(slotId).getItem();
            if (clickedItem.isEmpty()) {
                this.broadcastChanges();
                return;
            }

            // Paging requires both the action tag and the page bounds, so a button can never step
            // past the first or last page.
            boolean isNext = hasAction(clickedItem, ACTION_NEXT_PAGE) && currentPage < totalPages;
            boolean isBack = hasAction(clickedItem, ACTION_BACK_PAGE) && currentPage > 1;

            CustomData custom = clickedItem.get(DataComponents.CUSTOM_DATA);
            if (custom != null) {
                CompoundTag tag = custom.copyTag();
                // SetIdentifier is checked before paging, so a set item always opens its set menu
                // at page 1, titled "Pixelloot GUI".
                if (tag.contains("SetIdentifier", Tag.TAG_STRING)) {
                    String setIdentifier = tag.getString("SetIdentifier");
                    playerEntity.closeContainer();
                    MenuProvider provider = new SimpleMenuProvider(
                            (id, inventory, p) -> new CustomSetChestMenu(id, inventory, (ServerPlayer) p,
                                    guiConfigManager, setsConfigManager, setIdentifier, 1),
                            Component.literal("Pixelloot GUI")
                    );
                    playerEntity.openMenu(provider);
                    return;
                }
            }

            if (isNext || isBack) {
                // Paging redraws this same menu: on page 2 of 3, next moves to page 3, and the
                // next button disappears there because currentPage then equals totalPages.
                currentPage += isNext ? 1 : -1;
                displayPage(currentPage);
                this.broadcastChanges();
                return;
            }

            this.broadcastChanges();
            return;
        }

        // Only slots from guiSlotCount onward get here, meaning the player's own inventory, which
        // keeps vanilla pickup and place behaviour.
        super.clicked(slotId, dragType, clickType, playerEntity);
    }
}
