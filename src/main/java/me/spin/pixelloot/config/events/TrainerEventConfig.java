/*
 * Defines the trainer loot table stored at config/pixelloot/events/trainer.yml, using the same
 * shape as the shiny config: an EventConfig with an enable flag, a chance and level tiers, where
 * each tier maps string keys to Reward entries. The constructor fills three default tiers by
 * passing Reward arrays to createLevelTierConfig, which turns them into index-keyed maps.
 * generateDefaultConfig obtains an instance from YamlConfigFactory and saves it, while
 * reloadConfig replaces the instance stored on PixelLoot. Exceptions in either static method are
 * caught and logged.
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
@ConfigPath("config/pixelloot/events/trainer.yml")
public class TrainerEventConfig extends AbstractYamlConfig {

    @Setting
    public EventConfig trainer;

    /**
     * The default tiers cover levels 1–10, 11–20 and 21–100 with no shared boundary value, and
     * each tier's reward chances add to 100, for example 25 + 35 + 40 for levels 11–20.
     */
    public TrainerEventConfig() {
        this.trainer = new EventConfig();
        this.trainer.enabled = true;
        this.trainer.chance = 10;

        // Creando tiers de nivel
        this.trainer.levelTiers = new ArrayList<>(Arrays.asList(

                // Tier 1: Nivel 1 - 10
                createLevelTierConfig(1, 10, new Reward[]{
                        new Reward(30.00, "none", Arrays.asList("give %player% diamond_block"), "&bDiamond Block"),
                        new Reward(30.00, "none", Arrays.asList("give %player% gold_block"), "&6Gold Block"),
                        new Reward(40.00, "none", Arrays.asList("give %player% coal_block"), "&0Coal Block")
                }),

                // Tier 2: Nivel 11 - 20
                createLevelTierConfig(11, 20, new Reward[]{
                        new Reward(25.00, "none", Arrays.asList("give %player% enchanted_book{ench:[{id:sharpness,lvl:3}]} 1"), "&dEnchanted Book - Sharpness III"),
                        new Reward(35.00, "none", Arrays.asList("give %player% minecraft:emerald_block 1"), "&aEmerald Block"),
                        new Reward(40.00, "none", Arrays.asList("give %player% minecraft:iron_sword 1"), "&fIron Sword")
                }),

                // Tier 3: Nivel 21 - 100
                createLevelTierConfig(21, 100, new Reward[]{
                        new Reward(20.00, "none", Arrays.asList("give %player% enchanted_book{ench:[{id:looting,lvl:3}]} 1"), "&dEnchanted Book - Looting III"),
                        new Reward(30.00, "none", Arrays.asList("give %player% pixelmon:tm{move:\"hyper beam\"} 1"), "&9TM Hyper Beam"),
                        new Reward(50.00, "none", Arrays.asList("give %player% minecraft:netherite_ingot 1"), "&8Netherite Ingot")
                })
        ));
    }

    /**
     * Without constructor changes, enabled is true, chance is 0.0 and levelTiers is empty, so a
     * bare EventConfig has no tiers to choose from.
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

        /**
         * Keys are strings; the defaults built by createLevelTierConfig use "0", "1" and "2" in
         * array order.
         */
        @Setting
        public Map<String, Reward> rewards = new HashMap<>();
    }

    /**
     * The no-argument constructor sets a placeholder display name and leaves chance at 0.0,
     * permission at "none" and commands empty. The four-argument constructor assigns the given
     * list directly, so later changes to that list show up here.
     */
    @ConfigSerializable
    public static class Reward {
        @Setting
        public String name;  // Nombre de la recompensa

        @Setting
        public double chance = 0.00;  // Probabilidad de ganar esta recompensa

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
            // Obtains the instance for the @ConfigPath path and calls save on it; a failure is
            // logged with e.getMessage() only, and the caller is not told.
            TrainerEventConfig config = YamlConfigFactory.getInstance(TrainerEventConfig.class);
            config.save();
            PixelLoot.LOGGER.info("Default trainer event configuration generated.");
        } catch (Exception e) {
            PixelLoot.LOGGER.error("Error generating default trainer event configuration: " + e.getMessage());
        }
    }

    public static void reloadConfig() {
        try {
            // The right-hand side is evaluated before the field is written, so an exception from
            // getInstance leaves the earlier trainerEventConfig in place.
            PixelLoot.getInstance().trainerEventConfig = YamlConfigFactory.getInstance(TrainerEventConfig.class);
            PixelLoot.getLogger().info("Trainer event configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Failed to reload trainer event configuration: ", e);
        }
    }

    // Método auxiliar para crear un nivel de recompensa
    private static LevelTierConfig createLevelTierConfig(int minLevel, int maxLevel, Reward[] rewards) {
        // Reward i is stored under Integer.toString(i), so keys follow array order and cannot
        // collide; a zero-length array gives a tier with an empty rewards map.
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
}
