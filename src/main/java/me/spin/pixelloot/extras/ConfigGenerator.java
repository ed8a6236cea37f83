/*
 * Declares the YAML configuration for loot rewards and fills it with default reward tables that
 * are built in constructors. Under one top-level key it holds event sections: kill, capture,
 * trainer and shinyCapture split rewards by level tier, legendaryCapture and raidWin use one flat
 * reward map, unown uses catch-count milestones, and boss uses named tiers. Every reward map is
 * keyed by its index as a string, "0", "1", "2" and so on. generateExampleConfig builds the
 * defaults and saves them, and reloadConfig swaps a freshly obtained instance onto the plugin.
 */
package me.spin.pixelloot.extras;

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

/**
 * The ConfigPath value is the file that save() writes to and that YamlConfigFactory is asked to
 * load for this class.
 */
@ConfigSerializable
@ConfigPath("config/pixelloot/config.yml")
public class ConfigGenerator extends AbstractYamlConfig {

    /**
     * Every section below is nested under the single YAML key PixelLoot rather than sitting at the
     * file's root.
     */
    @Setting(value = "PixelLoot")
    public PixelLootConfig pixelLootConfig = new PixelLootConfig();

    /**
     * Holds one section per loot source. Its constructor, not the field initializers, decides
     * which default rewards each section gets.
     */
    @ConfigSerializable
    public static class PixelLootConfig {
        @Setting
        public EventConfig kill = new EventConfig();
        
        @Setting
        public EventConfig capture = new EventConfig();
        
        @Setting
        public EventConfig trainer = new EventConfig();

        @Setting
        public EventConfig legendaryCapture = new EventConfig();

        @Setting
        public EventConfig shinyCapture = new EventConfig();

        @Setting
        public EventConfig raidWin = new EventConfig();

        /**
         * Unown rewards are grouped by catch milestones instead of level tiers, so they have their
         * own type.
         */
        @Setting
        public UnownConfig unown = new UnownConfig();

        /**
         * The boss section's tier tables come from BossEventConfig's own constructor, not from the
         * PixelLootConfig constructor below.
         */
        @Setting
        public BossEventConfig boss = new BossEventConfig();

        /**
         * Field initializers run before this body, so every section is already non-null here.
         * kill, capture, trainer and shinyCapture are replaced with fresh instances, while
         * legendaryCapture, raidWin and unown are changed in place.
         */
        public PixelLootConfig() {  // Default values
            this.kill = new EventConfig();
            this.kill.enabled = true;
            this.kill.chance = 25;
            // The default tiers cover levels 1–10, 11–20 and 21–100 with no gap, and the three
            // chances in each default table add up to 100 (25 + 25 + 50). The %player% token is
            // stored in the command text unchanged.
            this.kill.levelTiers.add(createLevelTierConfig(1, 10, new Reward[]{
                new Reward(25, Arrays.asList("give %player% diamond"), "&bDiamond"),
                new Reward(25, Arrays.asList("give %player% emerald"), "&aEmerald"),
                new Reward(50, Arrays.asList("give %player% book"), "&6Book")
            }));
            this.kill.levelTiers.add(createLevelTierConfig(11, 20, new Reward[]{
                new Reward(20, Arrays.asList("give %player% pixelmon:exp_candy_small 5"), "&7Small Exp. Candy x5"),
                new Reward(30, Arrays.asList("give %player% minecraft:iron_ingot 10"), "&fIron Ingot x10"),
                new Reward(50, Arrays.asList("give %player% minecraft:potion 1 16385"), "&dPotion of Healing")
            }));
            this.kill.levelTiers.add(createLevelTierConfig(21, 100, new Reward[]{
                new Reward(15, Arrays.asList("give %player% pixelmon:exp_candy_medium 3"), "&eMedium Exp. Candy x3"),
                new Reward(25, Arrays.asList("give %player% minecraft:enchanted_book 1 0 {StoredEnchantments:[{id:sharpness,lvl:2}]}"), "&bEnchanted Book - Sharpness II"),
                new Reward(60, Arrays.asList("give %player% pixelmon:rare_candy 10"), "&6Rare Candy x10")
            }));

            this.capture = new EventConfig();
            this.capture.enabled = true;
            this.capture.chance = 5;
            this.capture.levelTiers.add(createLevelTierConfig(1, 10, new Reward[]{
                new Reward(25, Arrays.asList("give %player% iron_ingot"), "&fIron Ingot"),
                new Reward(25, Arrays.asList("give %player% gold_ingot"), "&eGold Ingot"),
                new Reward(50, Arrays.asList("give %player% redstone"), "&cRedstone")
            }));
            this.capture.levelTiers.add(createLevelTierConfig(11, 20, new Reward[]{
                new Reward(20, Arrays.asList("give %player% pixelmon:poke_ball 5"), "&7Poke Ball x5"),
                new Reward(30, Arrays.asList("give %player% pixelmon:great_ball 3"), "&9Great Ball x3"),
                new Reward(50, Arrays.asList("give %player% pixelmon:exp_candy_small 10"), "&7Small Exp. Candy x10")
            }));
            this.capture.levelTiers.add(createLevelTierConfig(21, 100, new Reward[]{
                new Reward(15, Arrays.asList("give %player% pixelmon:ultra_ball 5"), "&eUltra Ball x5"),
                new Reward(25, Arrays.asList("give %player% pixelmon:max_potion 5"), "&cMax Potion x5"),
                new Reward(60, Arrays.asList("give %player% pixelmon:exp_candy_medium 5"), "&eMedium Exp. Candy x5")
            }));

            this.trainer = new EventConfig();
            this.trainer.enabled = true;
            this.trainer.chance = 10;
            this.trainer.levelTiers.add(createLevelTierConfig(1, 10, new Reward[]{
                new Reward(30, Arrays.asList("give %player% diamond_block"), "&bDiamond Block"),
                new Reward(30, Arrays.asList("give %player% gold_block"), "&eGold Block"),
                new Reward(40, Arrays.asList("give %player% coal_block"), "&8Coal Block")
            }));
            this.trainer.levelTiers.add(createLevelTierConfig(11, 20, new Reward[]{
                new Reward(25, Arrays.asList("give %player% enchanted_book{ench:[{id:sharpness,lvl:3}]} 1"), "&6Enchanted Book (Sharpness III)"),
                new Reward(35, Arrays.asList("give %player% minecraft:emerald_block 1"), "&aEmerald Block"),
                new Reward(40, Arrays.asList("give %player% minecraft:iron_sword 1"), "&fIron Sword")
            }));
            this.trainer.levelTiers.add(createLevelTierConfig(21, 100, new Reward[]{
                new Reward(20, Arrays.asList("give %player% enchanted_book{ench:[{id:looting,lvl:3}]} 1"), "&6Enchanted Book (Looting III)"),
                new Reward(30, Arrays.asList("give %player% pixelmon:tm{move:\"hyper beam\"} 1"), "&dTM Hyper Beam"),
                new Reward(50, Arrays.asList("give %player% minecraft:netherite_ingot 1"), "&5Netherite Ingot")
            }));

            this.shinyCapture = new EventConfig();
            this.shinyCapture.enabled = true;
            this.shinyCapture.chance = 10;
            this.shinyCapture.levelTiers.add(createLevelTierConfig(1, 10, new Reward[]{
                new Reward(30, Arrays.asList("give %player% pixelmon:rare_candy 5"), "&6Rare Candy x5"),
                new Reward(40, Arrays.asList("give %player% pixelmon:ultra_ball"), "&0Ultra Ball"),
                new Reward(30, Arrays.asList("give %player% golden_apple 2"), "&eGolden Apple x2")
            }));
            this.shinyCapture.levelTiers.add(createLevelTierConfig(11, 20, new Reward[]{
                new Reward(35, Arrays.asList("give %player% pixelmon:rare_candy 10"), "&6Rare Candy x10"),
                new Reward(25, Arrays.asList("give %player% pixelmon:great_ball 5"), "&9Great Ball x5"),
                new Reward(40, Arrays.asList("give %player% enchanted_golden_apple 1"), "&6Enchanted Golden Apple")
            }));
            this.shinyCapture.levelTiers.add(createLevelTierConfig(21, 100, new Reward[]{
                new Reward(20, Arrays.asList("give %player% pixelmon:master_ball"), "&4Master Ball"),
                new Reward(30, Arrays.asList("give %player% pixelmon:max_potion 5"), "&cMax Potion x5"),
                new Reward(50, Arrays.asList("give %player% pixelmon:exp_candy_large 5"), "&eExperience Candy Large x5")
            }));

            // legendaryCapture fills only the flat rewards map and leaves levelTiers empty. Map.of
            // returns an immutable map that rejects duplicate keys, so adding to it at runtime
            // throws UnsupportedOperationException.
            this.legendaryCapture.enabled = true;
            this.legendaryCapture.chance = 5;
            this.legendaryCapture.rewards = Map.of(
                "0", new Reward(25, Arrays.asList("give %player% diamond_sword"), "&bDiamond Sword"),
                "1", new Reward(25, Arrays.asList("give %player% nether_star"), "&eNether Star"),
                "2", new Reward(50, Arrays.asList("give %player% elytra"), "&cElytra")
            );

            // Like legendaryCapture, raidWin has no level tiers, and its two chances add up to 100
            // (30 + 70).
            this.raidWin.enabled = true;
            this.raidWin.chance = 10;
            this.raidWin.rewards = Map.of(
                "0", new Reward(30, Arrays.asList("give %player% pixelmon:master_ball"), "&cMaster Ball"),
                "1", new Reward(70, Arrays.asList("give %player% pixelmon:rare_candy 3"), "&6Rare Candy x3")
            );

            // Only enabled and chance are set here, and the milestones map is replaced on the next
            // lines.
            this.unown.enabled = true;
            this.unown.chance = 100;

            this.unown.milestones = new HashMap<>();
            // Milestone keys "0" to "2" map to catch targets of 5, 10 and 15. Each target gets its
            // own reward map whose names mention that target.
            this.unown.milestones.put("0", new UnownConfig.Milestone(5, createRewardsForMilestone(5)));
            this.unown.milestones.put("1", new UnownConfig.Milestone(10, createRewardsForMilestone(10)));
            this.unown.milestones.put("2", new UnownConfig.Milestone(15, createRewardsForMilestone(15)));
        }
    }

    /**
     * Builds three rewards whose display names embed the target after the & codes are translated.
     * For example, 10 gives "§bDiamond for catching 10 Unown". A new HashMap is made on each call,
     * so milestones never share a reward map.
     */
    private static Map<String, Reward> createRewardsForMilestone(int amountToCatch) {
        Map<String, Reward> rewards = new HashMap<>();
        rewards.put("0", new Reward(25, Arrays.asList("give %player% diamond"), "&bDiamond for catching " + amountToCatch + " Unown"));
        rewards.put("1", new Reward(25, Arrays.asList("give %player% emerald"), "&aEmerald for catching " + amountToCatch + " Unown"));
        rewards.put("2", new Reward(50, Arrays.asList("give %player% book"), "&6Book for catching " + amountToCatch + " Unown"));
        return rewards;
    }

    /**
     * One level band and its rewards. In the defaults, minLevel and maxLevel hold both ends of the
     * band, such as 11 and 20.
     */
    @ConfigSerializable
    public static class LevelTierConfig {
        @Setting
        public int minLevel;
        @Setting
        public int maxLevel;
        /**
         * Keyed "0", "1", "2", following the order of the array passed to createLevelTierConfig.
         */
        @Setting
        public Map<String, Reward> rewards = new HashMap<>();
    }

    /**
     * Carries both levelTiers and a flat rewards map. Each default event fills only one of them,
     * and the other stays empty.
     */
    @ConfigSerializable
    public static class EventConfig {
        @Setting
        public boolean enabled = true;
        /**
         * Defaults to 0.0 when nothing sets it. The default event sections give it values such as
         * 25 for kill and 5 for capture.
         */
        @Setting
        public double chance;
        @Setting
        public List<LevelTierConfig> levelTiers = new ArrayList<>();
        @Setting
        public Map<String, Reward> rewards = new HashMap<>();
    }

    /**
     * One possible reward: a display name, a chance, and the commands attached to it.
     */
    @ConfigSerializable
    public static class Reward {
        @Setting
        public String name;
        @Setting
        public double chance;
        @Setting
        public List<String> commands;

        /**
         * Used when a Reward is built with no arguments, as the object mapper can do. It gives a
         * zero chance, an empty mutable command list and a white placeholder name.
         */
        public Reward() {
            this.chance = 0.0;
            this.commands = new ArrayList<>();
            this.name = "&fUnknown Reward";
        }

        /**
         * The int chance is widened to double, and the command list is stored as passed. Lists
         * from Arrays.asList are fixed-size, so adding commands to them later throws.
         */
        public Reward(int chance, List<String> commands, String name) {
            this.chance = chance;
            this.commands = commands;
            this.name = translateColorCodes(name);
        }

        /**
         * Replaces & followed by one of 0–9, a–f, k–o or r with § and that character. For example,
         * "&5&lEpic" becomes "§5§lEpic". "&x" and upper-case letters are left alone. Names that
         * reach the field without going through the three-argument constructor skip this step.
         */
        private static String translateColorCodes(String text) {
            return text.replaceAll("&([0-9a-fk-or])", "§$1");
        }
    }

    /**
     * Unown rewards depend on how many have been caught, not on level, so this type holds
     * milestones instead of level tiers.
     */
    @ConfigSerializable
    public static class UnownConfig {
        @Setting
        public boolean enabled = true;
        @Setting
        public double chance;
        /**
         * Keyed by index strings, as elsewhere. Each value pairs a catch target with its own
         * reward map.
         */
        @Setting
        public Map<String, Milestone> milestones = new HashMap<>();

        @ConfigSerializable
        public static class Milestone {
            @Setting
            public int amountToCatch;
            @Setting
            public Map<String, Reward> rewards;

            /**
             * Leaves amountToCatch at 0 and rewards null until they are assigned, for example by
             * the object mapper.
             */
            public Milestone() {
            }

            /**
             * Keeps a reference to the passed map; it does not copy it.
             */
            public Milestone(int amountToCatch, Map<String, Reward> rewards) {
                this.amountToCatch = amountToCatch;
                this.rewards = rewards;
            }
        }
    }

    /**
     * Flat reward section without level tiers. Unlike EventConfig, enabled has no initializer, so
     * it starts false.
     */
    @ConfigSerializable
    public static class SimpleEventConfig {
        @Setting
        public boolean enabled;
        @Setting
        public double chance;
        @Setting
        public Map<String, Reward> rewards = new HashMap<>();
    }

    /**
     * Extends EventConfig, so it also carries enabled, chance, levelTiers and rewards, alongside
     * the tiers map and a name that starts null.
     */
    @ConfigSerializable
    public static class BossEventConfig extends EventConfig {
        @Setting
        public Map<String, EventConfig> tiers = new HashMap<>();
        @Setting
        public String name;

        /**
         * Fills seven tiers, from "common" to "equal". Each has three rewards with chances of 20,
         * 30 and 50.
         */
        public BossEventConfig() {
            tiers.put("common", createTierConfig("&7Common", 
                new Reward(20, Arrays.asList("give %player% minecraft:netherite_scrap 1"), "&5Netherite Scrap"),
                new Reward(30, Arrays.asList("give %player% minecraft:golden_apple 1"), "&6Golden Apple"),
                new Reward(50, Arrays.asList("give %player% minecraft:diamond 1"), "&bDiamond")
            ));

            tiers.put("uncommon", createTierConfig("&aUncommon", 
                new Reward(20, Arrays.asList("give %player% minecraft:ender_pearl 2"), "&5Ender Pearl"),
                new Reward(30, Arrays.asList("give %player% minecraft:totem_of_undying 1"), "&6Totem of Undying"),
                new Reward(50, Arrays.asList("give %player% minecraft:emerald 3"), "&bEmerald")
            ));

            tiers.put("rare", createTierConfig("&dRare", 
                new Reward(20, Arrays.asList("give %player% minecraft:blaze_rod 4"), "&5Blaze Rod"),
                new Reward(30, Arrays.asList("give %player% minecraft:ghast_tear 2"), "&6Ghast Tear"),
                new Reward(50, Arrays.asList("give %player% minecraft:heart_of_the_sea 1"), "&bHeart of the Sea")
            ));

            tiers.put("epic", createTierConfig("&5&lEpic", 
                new Reward(20, Arrays.asList("give %player% minecraft:dragon_head 1"), "&5Dragon Head"),
                new Reward(30, Arrays.asList("give %player% minecraft:elytra 1"), "&6Elytra"),
                new Reward(50, Arrays.asList("give %player% minecraft:enchanted_golden_apple 1"), "&bEnchanted Golden Apple")
            ));

            tiers.put("legendary", createTierConfig("&6&lLegendary", 
                new Reward(20, Arrays.asList("give %player% pixelmon:z_crystal 1"), "&5Z-Crystal"),
                new Reward(30, Arrays.asList("give %player% pixelmon:orb 1"), "&6Orb"),
                new Reward(50, Arrays.asList("give %player% pixelmon:master_ball 1"), "&bMaster Ball")
            ));

            tiers.put("ultimate", createTierConfig("&c&lUltimate", 
                new Reward(20, Arrays.asList("give %player% pixelmon:rare_candy 20"), "&5Rare Candy x20"),
                new Reward(30, Arrays.asList("give %player% pixelmon:experience_candy_xl 5"), "&6Experience Candy XL x5"),
                new Reward(50, Arrays.asList("give %player% pixelmon:dynamax_candy 10"), "&bDynamax Candy x10")
            ));

            tiers.put("equal", createTierConfig("&b&lEqual", 
                new Reward(20, Arrays.asList("give %player% pixelmon:silver_hourglass 1"), "&5Silver Hourglass"),
                new Reward(30, Arrays.asList("give %player% pixelmon:gold_hourglass 1"), "&6Gold Hourglass"),
                new Reward(50, Arrays.asList("give %player% pixelmon:park_ball 1"), "&bPark Ball")
            ));
        }

        /**
         * Each tier is enabled with chance 100, and its rewards are keyed by array index. For
         * example, three rewards give keys "0", "1" and "2".
         */
        private EventConfig createTierConfig(String name, Reward... rewards) {
            EventConfig tierConfig = new EventConfig();
            tierConfig.enabled = true;
            tierConfig.chance = 100;
            Map<String, Reward> rewardsMap = new HashMap<>();
            for (int i = 0; i < rewards.length; i++) {
                rewardsMap.put(Integer.toString(i), rewards[i]);
            }
            tierConfig.rewards = rewardsMap;
            return tierConfig;
        }
    }

    /**
     * Adds rewards into the HashMap the EventConfig initializer already created, using
     * String.valueOf(i) as the key. The int chance is widened to double.
     */
    private static EventConfig createEventConfig(int chance, boolean enabled, Reward[] rewards) {
        EventConfig eventConfig = new EventConfig();
        eventConfig.enabled = enabled;
        eventConfig.chance = chance;
        for (int i = 0; i < rewards.length; i++) {
            eventConfig.rewards.put(String.valueOf(i), rewards[i]);
        }
        return eventConfig;
    }
    
    /**
     * Building a new instance runs all the default constructors above, and save() then writes them
     * to the ConfigPath file. Any exception is logged with its message only and is not rethrown.
     */
    public static void generateExampleConfig() {
        try {
            ConfigGenerator config = new ConfigGenerator();
            config.save();  // Save the default configuration
            PixelLoot.getLogger().info("Default configuration generated.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Error generating default configuration: " + e.getMessage());
        }
    }

    /**
     * The assignment only happens once getInstance returns, so if loading throws, the plugin keeps
     * its previous config. The error is logged together with its exception.
     */
    public static void reloadConfig() {
        try {
            // Reload the config file for PixelLoot
            PixelLoot.getInstance().config = YamlConfigFactory.getInstance(ConfigGenerator.class);
            PixelLoot.LOGGER.info("Config configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.LOGGER.error("Failed to reload Config configurations: ", e);
        }
    }

    /**
     * Builds a new map and assigns it, replacing the empty map from the field initializer. For
     * example, a three-element array gives keys "0" to "2".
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
}
