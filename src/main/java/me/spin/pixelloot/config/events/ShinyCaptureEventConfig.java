/*
 * Defines the shiny-capture loot table stored at config/pixelloot/events/shiny.yml: one
 * EventConfig with an enable flag, a chance and a list of level tiers, each tier mapping string
 * keys to Reward entries that carry a chance, permission, command list and display name. The
 * constructor builds three default tiers through createLevelTierConfig. generateDefaultConfig
 * saves an instance obtained from YamlConfigFactory, and reloadConfig swaps the instance held by
 * PixelLoot; both log failures instead of throwing.
 */
package me.spin.pixelloot.config.events;

import com.pixelmonmod.pixelmon.api.config.api.data.ConfigPath;
import com.pixelmonmod.pixelmon.api.config.api.yaml.AbstractYamlConfig;
import com.pixelmonmod.pixelmon.api.config.api.yaml.YamlConfigFactory;

import info.pixelmon.repack.org.spongepowered.objectmapping.ConfigSerializable;
import info.pixelmon.repack.org.spongepowered.objectmapping.meta.Setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.spin.pixelloot.PixelLoot;

@ConfigSerializable
@ConfigPath("config/pixelloot/events/shiny.yml")
public class ShinyCaptureEventConfig extends AbstractYamlConfig {

    @Setting
    public EventConfig shinyCapture;

    /**
     * Builds the built-in tiers. Within each tier the reward chances add to 100 (30 + 40 + 30 for
     * levels 1–10), and neighbouring level ranges share no value (10/11, 20/21).
     */
    public ShinyCaptureEventConfig() {
        this.shinyCapture = new EventConfig();
        this.shinyCapture.enabled = true;
        this.shinyCapture.chance = 10;
        // Each command list comes from Arrays.asList, so it is fixed-size: adding or removing
        // commands on these defaults throws UnsupportedOperationException, though elements can be
        // replaced.
        this.shinyCapture.levelTiers = new ArrayList<>(Arrays.asList(
                createLevelTierConfig(1, 10, new Reward[]{
                        new Reward(30.00, "none", Arrays.asList("give %player% pixelmon:rare_candy 5"), "&1Rare Candy x5"),
                        new Reward(40.00, "none", Arrays.asList("give %player% pixelmon:ultra_ball"), "&1Ultra Ball"),
                        new Reward(30.00, "none", Arrays.asList("give %player% golden_apple 2"), "&eGolden Apple x2")
                }),
                createLevelTierConfig(11, 20, new Reward[]{
                        new Reward(35.00, "none", Arrays.asList("give %player% pixelmon:rare_candy 10"), "&1Rare Candy x10"),
                        new Reward(25.00, "none", Arrays.asList("give %player% pixelmon:great_ball 5"), "&1GreatBall x5"),
                        new Reward(40.00, "none", Arrays.asList("give %player% enchanted_golden_apple 1"), "&6Golden Apple x2</gold>")
                }),
                createLevelTierConfig(21, 100, new Reward[]{
                        new Reward(20.00, "none", Arrays.asList("give %player% pixelmon:master_ball"), "&1Master Ball"),
                        new Reward(30.00, "none", Arrays.asList("give %player% pixelmon:max_potion 5"), "&1Max Potion x5"),
                        new Reward(50.00, "none", Arrays.asList("give %player% pixelmon:exp_candy_large 5"), "&1Experience Candy Large x5")
                })
        ));
    }

    // Método auxiliar para crear un nivel de recompensa
    private static LevelTierConfig createLevelTierConfig(int minLevel, int maxLevel, Reward[] rewards) {
        // Keys each reward by its array index as a string, so three rewards become "0", "1" and
        // "2"; indices are unique so no entry overwrites another, and an empty array yields an
        // empty map.
        LevelTierConfig config = new LevelTierConfig();
        config.minLevel = minLevel;
        config.maxLevel = maxLevel;
        Map<String, Reward> rewardsMap = new HashMap<>();
        for (int i = 0; i < rewards.length; i++) {
            rewardsMap.put(Integer.toString(i), rewards[i]);
        }
        config.rewards = rewardsMap;
        return config;
    }

    /**
     * With the no-argument constructor, enabled starts true, chance starts at 0.0 and levelTiers
     * starts as an empty list.
     */
    @ConfigSerializable
    public static class EventConfig {
        @Setting
        public boolean enabled = true;

        @Setting
        public double chance;

        @Setting
        public List<LevelTierConfig> levelTiers = new ArrayList<>();
    }

    @ConfigSerializable
    public static class LevelTierConfig {
        @Setting
        public int minLevel;

        @Setting
        public int maxLevel;

        @Setting
        public Map<String, Reward> rewards = new HashMap<>();
    }

    /**
     * The no-argument constructor gives a placeholder name, zero chance, "none" permission and no
     * commands. The four-argument one stores the caller's list itself, not a copy.
     */
    @ConfigSerializable
    public static class Reward {
        @Setting
        public String name;

        @Setting
        public double chance = 0.00;

        @Setting
        public String permission = "none";  // Permiso por defecto

        @Setting
        public List<String> commands = new ArrayList<>();  // Comandos por defecto vacíos

        // Constructor por defecto
        public Reward() {
            this.name = "&fUnknown Reward";
        }

        // Constructor con parámetros
        public Reward(double chance, String permission, List<String> commands, String name) {
            this.chance = chance;
            this.permission = permission;
            this.commands = commands;
            this.name = name;
        }
    }

    public static void generateDefaultConfig() {
        try {
            // Obtains the instance for the @ConfigPath file and writes it out with save; any
            // exception is logged by its message only and is not rethrown.
            ShinyCaptureEventConfig config = YamlConfigFactory.getInstance(ShinyCaptureEventConfig.class);
            config.save();
            PixelLoot.LOGGER.info("Default shiny capture event configuration generated.");
        } catch (Exception e) {
            PixelLoot.LOGGER.error("Error generating default shiny capture event configuration: " + e.getMessage());
        }
    }

    public static void reloadConfig() {
        try {
            // If getInstance throws, the assignment never runs, so PixelLoot keeps its previous
            // config, and the logger receives the exception with its stack trace.
            PixelLoot.getInstance().shinyCaptureEventConfig = YamlConfigFactory.getInstance(ShinyCaptureEventConfig.class);
            PixelLoot.getLogger().info("Shiny event configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Failed to reload shiny event configuration: ", e);
        }
    }
}
