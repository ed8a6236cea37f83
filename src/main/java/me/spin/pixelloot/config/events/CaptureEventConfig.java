/*
 * Defines the YAML-backed capture event settings stored at config/pixelloot/events/capture.yml:
 * one EventConfig with an enabled flag, a chance and a list of level ranges, each holding Reward
 * entries keyed by index. The constructor fills in the defaults: enabled, a chance of 5.0 and
 * three tiers for levels 1–10, 11–20 and 21–100. generateDefaultConfig obtains an instance from
 * YamlConfigFactory and saves it. reloadConfig replaces the config stored on
 * PixelLoot.getInstance() and does not reapply defaults.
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
@ConfigPath("config/pixelloot/events/capture.yml")
public class CaptureEventConfig extends AbstractYamlConfig {

    @Setting
    public EventConfig capture = new EventConfig();

    public CaptureEventConfig() {
        capture.enabled = true;
        capture.chance = 5.0;

        // The list is wrapped in an ArrayList because Arrays.asList is fixed-size. Within each
        // tier the reward chances total 100: 25+25+50, 20+30+50 and 15+25+60. The level ranges
        // leave no integer gap between 10 and 11 or between 20 and 21.
        capture.levelTiers = new ArrayList<>(Arrays.asList(
                createLevelTierConfig(1, 10, new Reward[]{
                        new Reward(25.0, "none", Arrays.asList("give %player% iron_ingot"), "&fIron Ingot"),
                        new Reward(25.0, "none", Arrays.asList("give %player% gold_ingot"), "&6Gold Ingot"),
                        new Reward(50.0, "none", Arrays.asList("give %player% redstone"), "&cRedstone")
                }),
                createLevelTierConfig(11, 20, new Reward[]{
                        new Reward(20.0, "none", Arrays.asList("give %player% pixelmon:poke_ball 5"), "&cPokeball x5"),
                        new Reward(30.0, "none", Arrays.asList("give %player% pixelmon:great_ball 3"), "&1GreatBall x3"),
                        new Reward(50.0, "none", Arrays.asList("give %player% pixelmon:exp_candy_small 10"), "&1Small Exp. Candy x10")
                }),
                createLevelTierConfig(21, 100, new Reward[]{
                        new Reward(15.0, "none", Arrays.asList("give %player% pixelmon:ultra_ball 5"), "&1Ultra Ball x5"),
                        new Reward(25.0, "none", Arrays.asList("give %player% pixelmon:max_potion 5"), "&1Max Potion x5"),
                        new Reward(60.0, "none", Arrays.asList("give %player% pixelmon:exp_candy_medium 5"), "&1Medium Exp. Candy x5")
                })
        ));
    }

    /**
     * Stores the bounds as given without checking that minLevel is not above maxLevel. Rewards are
     * keyed by their array index as a string, so three rewards give "0", "1" and "2".
     */
    private static LevelTierConfig createLevelTierConfig(int minLevel, int maxLevel, Reward[] rewards) {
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

    @ConfigSerializable
    public static class LevelTierConfig {
        @Setting
        public int minLevel;
        @Setting
        public int maxLevel;
        @Setting
        public Map<String, Reward> rewards = new HashMap<>();

    }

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
    public static class Reward {
        @Setting
        public String name;

        @Setting
        public double chance = 0.0;

        @Setting
        public String permission = "none";

        @Setting
        public List<String> commands = new ArrayList<>();

        /**
         * A reward built with this constructor starts with a placeholder display name, while
         * commands starts as an empty list and chance as 0.0.
         */
        public Reward() {
            this.name = "&fUnknown Reward";
        }

        /**
         * The arguments are ordered chance, permission, commands, name, which differs from the
         * field order. The commands list is stored as passed, not copied.
         */
        public Reward(double chance, String permission, List<String> commands, String name) {
            this.chance = chance;
            this.permission = permission;
            this.commands = commands;
            this.name = name;
        }
    }

    /**
     * Any exception is caught and only its message is logged, so the caller is not told that the
     * save failed.
     */
    public static void generateDefaultConfig() {
        try {
            CaptureEventConfig config = YamlConfigFactory.getInstance(CaptureEventConfig.class);
            config.save();
            PixelLoot.LOGGER.info("Default capture event configuration generated.");
        } catch (Exception e) {
            PixelLoot.LOGGER.error("Error generating default capture event configuration: " + e.getMessage());
        }
    }

    public static void reloadConfig() {
        try {
            // The field is replaced only if getInstance returns. No default tiers are merged back
            // in afterwards, so the loaded config holds only what the file provides.
            PixelLoot.getInstance().captureEventConfig = YamlConfigFactory.getInstance(CaptureEventConfig.class);
            PixelLoot.getLogger().info("Capture event configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Failed to reload capture event configuration: ", e);
        }
    }
}
