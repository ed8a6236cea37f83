/*
 * Holds the YAML-backed GUI settings for the set menus: UI mode, dex themes, sound and animation
 * choices, and a map of named menu layouts, each split into pages of slot-number-to-content
 * strings. The constructor seeds default themes plus a "main" and a "set0" layout.
 * generateDefaultConfig writes an instance out through the config factory, and reloadConfig swaps
 * the plugin's live instance for a freshly obtained one. resolveTotalPages gives a layout's page
 * count from both its declared count and its numeric page keys.
 */
package me.spin.pixelloot.gui;

import com.pixelmonmod.pixelmon.api.config.api.data.ConfigPath;
import com.pixelmonmod.pixelmon.api.config.api.yaml.AbstractYamlConfig;
import com.pixelmonmod.pixelmon.api.config.api.yaml.YamlConfigFactory;

import info.pixelmon.repack.org.spongepowered.objectmapping.ConfigSerializable;
import info.pixelmon.repack.org.spongepowered.objectmapping.meta.Setting;

import java.util.HashMap;
import java.util.Map;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.SetsConfigManager;

@ConfigSerializable
@ConfigPath("config/pixelloot/gui.yml")
public class GUIConfigManager extends AbstractYamlConfig {

    @Setting
    public String setsUiMode = "custom_client";

    @Setting
    public String customDexTheme = "galaxy";

    @Setting
    public String customDexThemeMode = "global";

    @Setting
    public boolean useSounds = true;

    /**
     * Keys are set indices written as strings ("0" to "4" in the defaults) and values are theme
     * names, seeded by createDefaultConfig.
     */
    @Setting
    public Map<String, String> customDexSetThemes = new HashMap<>();

    @Setting
    public String captureAnimationType = "fireworks";

    @Setting
    public String openingAnimationType = "fade";

    /**
     * Keyed by menu name ("main" and "set0" in the defaults), with one layout per menu.
     */
    @Setting
    public Map<String, GUIConfig> guiConfigs = new HashMap<>();

    /**
     * One menu's layout. The page map goes from a page number string to that page's slots, and
     * each slot map goes from a slot number string to either an item id such as
     * "PIXELMON:TRADE_HOLDER_RIGHT" or a placeholder such as "pokemon0", "set0", "nextButton" or
     * "backButton".
     */
    @ConfigSerializable
    public static class GUIConfig {
        @Setting
        public String guiName;

        @Setting
        public int rows;

        /**
         * Declared page count; resolveTotalPages treats values below 1 as 1 and raises the count
         * when page holds a higher numeric key.
         */
        @Setting
        public int pages;

        @Setting
        public Map<String, Map<String, String>> page = new HashMap<>();

        /**
         * The defaults leave this empty and put their slot layouts under page instead.
         */
        @Setting
        public Map<String, String> slots = new HashMap<>();

        @Setting
        public String rewardItem;

        @Setting
        public String rewardLore;

        @Setting
        public String nextButton;

        @Setting
        public String backButton;

        @Setting
        public String mainMenuItem;

        @Setting
        public String infoItem;

        @Setting
        public String infoLore;
    }

    /**
     * Every construction runs the defaults, so any new instance starts with the default themes and
     * layouts already in its maps.
     */
    public GUIConfigManager() {
        createDefaultConfig();
    }

    /**
     * Uses put throughout, so running it again overwrites these keys and leaves any other keys in
     * place.
     */
    private void createDefaultConfig() {
        customDexSetThemes.put("0", "terminal");
        customDexSetThemes.put("1", "aqua");
        customDexSetThemes.put("2", "ember");
        customDexSetThemes.put("3", "atlas");
        customDexSetThemes.put("4", "galaxy");

        // Main GUI configuration
        GUIConfig mainGUI = new GUIConfig();
        mainGUI.guiName = "&bPixel Loot Sets";
        // Six rows give 6 × 9 = 54 slots, but the default first page fills only slot keys 1 and 2.
        mainGUI.rows = 6;
        mainGUI.pages = 1;
        mainGUI.nextButton = "PIXELMON:TRADE_HOLDER_RIGHT";
        mainGUI.backButton = "PIXELMON:TRADE_HOLDER_LEFT";
        mainGUI.page = new HashMap<>();

        // First page
        Map<String, String> mainpage1Slots = new HashMap<>();
        mainpage1Slots.put("1", "MINECRAFT_GREEN_STAINED_GLASS_PANE");
        mainpage1Slots.put("2", "set0");
        mainGUI.page.put("1", mainpage1Slots);

        // Set0 GUI configuration
        GUIConfig set0GUI = new GUIConfig();
        set0GUI.guiName = "&5&lGalaxy Set";
        // Two rows give 2 × 9 = 18 slots, matching the slot keys 1 to 18 used on each page below.
        set0GUI.rows = 2;
        // Matches the two page maps added further down, so resolveTotalPages returns 2 for this
        // layout either way.
        set0GUI.pages = 2;
        set0GUI.rewardItem = "PIXELMON:EJECT_BUTTON";
        set0GUI.rewardLore = "<b><gradient:#004ff9:#736efe>Galaxy rewards!</b>";
        set0GUI.nextButton = "PIXELMON:TRADE_HOLDER_RIGHT";
        set0GUI.backButton = "PIXELMON:TRADE_HOLDER_LEFT";
        set0GUI.mainMenuItem = "PIXELMON:FOSSIL_MACHINE_DISPLAY";
        set0GUI.infoItem = "paper";
        set0GUI.infoLore = "&5Capture all of the pokemon to complete the galaxy set!";
        set0GUI.page = new HashMap<>();

        // Page 1
        Map<String, String> page1Slots = new HashMap<>();
        page1Slots.put("1", "pokemon0");
        page1Slots.put("2", "pokemon1");
        page1Slots.put("3", "pokemon2");
        page1Slots.put("4", "pokemon3");
        page1Slots.put("5", "pokemon4");
        page1Slots.put("6", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("7", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("8", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("9", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("10", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("11", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("12", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("13", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("14", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("15", "MINECRAFT:GREEN_STAINED_GLASS");
        page1Slots.put("16", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page1Slots.put("17", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        // The last slot of page 1 holds the forward button; page 2 places its back button in slot
        // 9.
        page1Slots.put("18", "nextButton");

        // Page 2
        Map<String, String> page2Slots = new HashMap<>();
        page2Slots.put("1", "pokemon5");
        page2Slots.put("2", "pokemon6");
        page2Slots.put("3", "pokemon7");
        page2Slots.put("4", "pokemon8");
        page2Slots.put("5", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("6", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("7", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("8", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("9", "backButton");
        page2Slots.put("10", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("11", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("12", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("13", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("14", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("15", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("16", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
        page2Slots.put("17", "MINECRAFT:GREEN_STAINED_GLASS_PANe");
        page2Slots.put("18", "MINECRAFT:GREEN_STAINED_GLASS_PANE");

        set0GUI.page.put("1", page1Slots);
        set0GUI.page.put("2", page2Slots);

        guiConfigs.put("main", mainGUI);
        guiConfigs.put("set0", set0GUI);
    }

    public void transformSetPlaceholdersToMaterials(SetsConfigManager setsConfigManager) {
        // Intentionally does nothing.
    }

    /**
     * Errors are logged rather than thrown, so a failed write leaves startup running without a
     * fresh file.
     */
    public static void generateDefaultConfig() {
        try {
            GUIConfigManager config = YamlConfigFactory.getInstance(GUIConfigManager.class);
            config.save();
            PixelLoot.getLogger().info("Default GUI configuration generated.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Error generating default GUI configuration: ", e);
        }
    }

    /**
     * The plugin's field is assigned only after getInstance returns, so on an exception the
     * previous instance stays in use.
     */
    public static void reloadConfig() {
        try {
            PixelLoot.getInstance().gui = YamlConfigFactory.getInstance(GUIConfigManager.class);
            PixelLoot.LOGGER.info("GUI configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.LOGGER.error("Failed to reload GUI configuration: ", e);
        }
    }

    /**
     * Example: pages = 0 with page keys "1", "3" and "x" starts at max(1, 0) = 1, rises to 3, and
     * skips "x", giving 3. A null config gives 1, and the result is never below 1.
     */
    public static int resolveTotalPages(GUIConfig guiConfig) {
        if (guiConfig == null) {
            return 1;
        }

        int total = Math.max(1, guiConfig.pages);

        if (guiConfig.page != null) {
            for (String key : guiConfig.page.keySet()) {
                try {
                    total = Math.max(total, Integer.parseInt(key));
                } catch (NumberFormatException ignored) {
                    // Non-numeric page keys are ignored.
                }
            }
        }

        return total;
    }
}
