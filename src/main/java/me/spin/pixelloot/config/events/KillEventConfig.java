/*
 * Defines the YAML-backed kill event settings stored at config/pixelloot/events/kill.yml, shaped
 * like the capture settings: one EventConfig with an enabled flag, a chance and level tiers of
 * Reward entries keyed by index. There is no constructor that supplies defaults. Instead,
 * generateDefaultConfig writes the built-in values onto the instance obtained from
 * YamlConfigFactory and then saves it. getInstance reads the config stored on
 * PixelLoot.getInstance(), and reloadConfig replaces that stored config with a newly obtained one.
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
@ConfigPath("config/pixelloot/events/kill.yml")
public class KillEventConfig extends AbstractYamlConfig {

    @Setting
    public EventConfig kill = new EventConfig();

    /**
     * Returns whatever the PixelLoot field currently holds; it creates nothing and does not load
     * the file.
     */
    public static KillEventConfig getInstance() {
        return PixelLoot.getInstance().killEventConfig;
    }

    public static void generateDefaultConfig() {
        try {
            KillEventConfig killEventConfig = YamlConfigFactory.getInstance(KillEventConfig.class);

            // These assignments overwrite what the obtained instance holds. Each call therefore
            // resets enabled, chance and levelTiers to the built-in values before saving,
            // replacing any edits to them in the file.
            killEventConfig.kill.enabled = true;
            killEventConfig.kill.chance = 25.0;

            // The list is wrapped in an ArrayList so it stays resizable. Reward chances in each
            // tier total 100: 25+25+50, 20+30+50 and 15+25+60, and the level ranges run 1–10,
            // 11–20 and 21–100.
            killEventConfig.kill.levelTiers = new ArrayList<>(Arrays.asList(
                    createLevelTierConfig(1, 10, new Reward[]{
                            new Reward(25.0, "none", Arrays.asList("give %player% diamond"), "&bDiamond"),
                            new Reward(25.0, "none", Arrays.asList("give %player% emerald"), "&aEmerald"),
                            new Reward(50.0, "none", Arrays.asList("give %player% book"), "&6Book")
                    }),
                    createLevelTierConfig(11, 20, new Reward[]{
                            new Reward(20.0, "none", Arrays.asList("give %player% pixelmon:exp_candy_small 5"), "&1Small Exp. Candy x5"),
                            new Reward(30.0, "none", Arrays.asList("give %player% minecraft:iron_ingot 10"), "&fIron Ingot x10</white>"),
                            new Reward(50.0, "none", Arrays.asList("give %player% minecraft:potion 1 16385"), "&1Potion of Healing")
                    }),
                    createLevelTierConfig(21, 100, new Reward[]{
                            new Reward(15.0, "none", Arrays.asList("give %player% pixelmon:exp_candy_medium 3"), "&1Medium Exp. Candy x3"),
                            new Reward(25.0, "none", Arrays.asList("give %player% minecraft:enchanted_book 1 0 {StoredEnchantments:[{id:sharpness,lvl:2}]}"), "&dEnchanted Book - Sharpness II"),
                            new Reward(60.0, "none", Arrays.asList("give %player% pixelmon:rare_candy 10"), "&1Rare Candy x10")
                    })
            ));

            // Saving after the assignments above is what puts the built-in tiers into kill.yml.
            killEventConfig.save();

            PixelLoot.getLogger().info("Kill event configuration generated.");
        } catch (Exception e) {
            // Only the exception message is logged, without the stack trace, and the caller gets
            // no failure signal.
            PixelLoot.getLogger().error("Error generating kill event configuration: " + e.getMessage());
        }
    }

    public static void reloadConfig() {
        try {
            // The field is assigned only after getInstance returns, so a failed load keeps the
            // previous config. Nothing here reapplies the built-in tiers.
            PixelLoot.getInstance().killEventConfig = YamlConfigFactory.getInstance(KillEventConfig.class);
            PixelLoot.getLogger().info("Kill event configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Failed to reload kill event configuration: ", e);
        }
    }

    /**
     * Stores the level bounds unchecked and keys each reward by its array index as a string, "0"
     * upward.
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
         * Placeholder display name for a reward created without arguments; commands starts empty
         * and chance at 0.0.
         */
        public Reward() {
            this.name = "&fUnknown Reward";
        }

        /**
         * The arguments are ordered chance, permission, commands, name; callers pass the display
         * name last.
         */
        public Reward(double chance, String permission, List<String> commands, String name) {
            this.chance = chance;
            this.permission = permission;
            this.commands = commands;
            this.name = name;
        }
    }
}
