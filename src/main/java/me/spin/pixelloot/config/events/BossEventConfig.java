/*
 * Defines the YAML-backed boss event settings stored at config/pixelloot/events/boss.yml: a map
 * from tier key to an EventConfig that holds an enabled flag, a chance and Reward entries keyed by
 * index. Both the constructor and reloadConfig run ensureDefaultTiers. It adds nine built-in
 * tiers, but only under keys that are absent, so tiers already in the map are kept.
 * generateDefaultConfig obtains an instance from YamlConfigFactory and saves it. reloadConfig
 * obtains a fresh instance, stores it on the object returned by PixelLoot.getInstance() and then
 * refills any missing default tiers.
 */
package me.spin.pixelloot.config.events;

import com.pixelmonmod.pixelmon.api.config.api.data.ConfigPath;
import com.pixelmonmod.pixelmon.api.config.api.yaml.AbstractYamlConfig;
import com.pixelmonmod.pixelmon.api.config.api.yaml.YamlConfigFactory;

import info.pixelmon.repack.org.spongepowered.objectmapping.ConfigSerializable;
import info.pixelmon.repack.org.spongepowered.objectmapping.meta.Setting;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.spin.pixelloot.PixelLoot;

@ConfigSerializable
@ConfigPath("config/pixelloot/events/boss.yml")
public class BossEventConfig extends AbstractYamlConfig {

    /**
     * Keys are tier names such as "common" or "haunted"; loading replaces this map with whatever
     * the YAML mapping supplies.
     */
    @Setting
    public Map<String, EventConfig> tiers = new HashMap<>();

    public BossEventConfig() {
        // At construction the map is still empty, so all nine default tiers are inserted here.
        ensureDefaultTiers();
    }

    /**
     * May be called more than once: putDefaultTier uses putIfAbsent, so a later call adds only
     * default keys that are missing and never replaces a tier already present under a default key.
     * Each call still builds all nine EventConfig objects and discards the ones not inserted.
     */
    public void ensureDefaultTiers() {
        // If tiers is null at this point, it is replaced with an empty map so the putIfAbsent
        // calls below do not throw a NullPointerException.
        if (tiers == null) {
            tiers = new HashMap<>();
        }

        // Common tier
        putDefaultTier("common", createTierConfig("&7Common",
                new Reward(20.0, "none", Arrays.asList("give %player% minecraft:netherite_scrap 1"), "&4Netherite Scrap"),
                new Reward(30.0, "none", Arrays.asList("give %player% minecraft:golden_apple 1"), "&eGolden Apple x2"),
                new Reward(50.0, "none", Arrays.asList("give %player% minecraft:diamond 1"), "&bDiamond")
        ));

        // Uncommon tier
        putDefaultTier("uncommon", createTierConfig("&aUncommon",
                new Reward(20.0, "none", Arrays.asList("give %player% minecraft:ender_pearl 2"), "&5Ender Pearl"),
                new Reward(30.0, "none", Arrays.asList("give %player% minecraft:totem_of_undying 1"), "&eTotem of Undying"),
                new Reward(50.0, "none", Arrays.asList("give %player% minecraft:emerald 3"), "&2Emerald")
        ));

        // Rare tier
        putDefaultTier("rare", createTierConfig("&dRare",
                new Reward(20.0, "none", Arrays.asList("give %player% minecraft:blaze_rod 4"), "&6Blaze Rod"),
                new Reward(30.0, "none", Arrays.asList("give %player% minecraft:ghast_tear 2"), "&fGhast Tear"),
                new Reward(50.0, "none", Arrays.asList("give %player% minecraft:heart_of_the_sea 1"), "&bHeart of the Sea")
        ));

        // Epic tier
        putDefaultTier("epic", createTierConfig("&5&lEpic",
                new Reward(20.0, "none", Arrays.asList("give %player% minecraft:dragon_head 1"), "&5Dragon Head"),
                new Reward(30.0, "none", Arrays.asList("give %player% minecraft:elytra 1"), "&4Elytra"),
                new Reward(50.0, "none", Arrays.asList("give %player% minecraft:enchanted_golden_apple 1"), "&6Enchanted Golden Apple")
        ));

        // Legendary tier
        putDefaultTier("legendary", createTierConfig("&6&lLegendary",
                new Reward(20.0, "none", Arrays.asList("give %player% pixelmon:z_crystal 1"), "&5Z-Crystal"),
                new Reward(30.0, "none", Arrays.asList("give %player% pixelmon:orb 1"), "&8Orb"),
                new Reward(50.0, "none", Arrays.asList("give %player% pixelmon:master_ball 1"), "&5Master Ball")
        ));

        // Ultimate tier
        putDefaultTier("ultimate", createTierConfig("&c&lUltimate",
                new Reward(20.0, "none", Arrays.asList("give %player% pixelmon:rare_candy 20"), "&9Rare Candy x20"),
                new Reward(30.0, "none", Arrays.asList("give %player% pixelmon:experience_candy_xl 5"), "&6Experience Candy XL x5"),
                new Reward(50.0, "none", Arrays.asList("give %player% pixelmon:dynamax_candy 10"), "&bDynamax Candy x10")
        ));

        // Haunted tier
        putDefaultTier("haunted", createTierConfig("&5&lHaunted",
                new Reward(20.0, "none", Arrays.asList("give %player% minecraft:phantom_membrane 3"), "&5Phantom Membrane"),
                new Reward(30.0, "none", Arrays.asList("give %player% minecraft:echo_shard 1"), "&bEcho Shard"),
                new Reward(50.0, "none", Arrays.asList("give %player% pixelmon:rare_candy 5"), "&9Rare Candy x5")
        ));

        // Drowned tier
        putDefaultTier("drowned", createTierConfig("&3&lDrowned",
                new Reward(20.0, "none", Arrays.asList("give %player% minecraft:prismarine_crystals 4"), "&bPrismarine Crystals"),
                new Reward(30.0, "none", Arrays.asList("give %player% minecraft:heart_of_the_sea 1"), "&3Heart of the Sea"),
                new Reward(50.0, "none", Arrays.asList("give %player% pixelmon:rare_candy 5"), "&9Rare Candy x5")
        ));

        // Equal tier
        putDefaultTier("equal", createTierConfig("&b&lEqual",
                new Reward(20.0, "none", Arrays.asList("give %player% pixelmon:silver_hourglass 1"), "&dSilver Hourglass"),
                new Reward(30.0, "none", Arrays.asList("give %player% pixelmon:gold_hourglass 1"), "&6Gold Hourglass"),
                new Reward(50.0, "none", Arrays.asList("give %player% pixelmon:park_ball 1"), "&bPark Ball")
        ));
    }

    // Helper method to put default tier configs if not present
    private void putDefaultTier(String key, EventConfig config) {
        // An existing value under the same key wins, even if it differs from the built-in tier.
        tiers.putIfAbsent(key, config);
    }

    // Helper method to create tier configurations
    private EventConfig createTierConfig(String name, Reward... rewards) {
        // Every default tier starts enabled with a chance of 100.0. In each tier the three reward
        // chances are 20, 30 and 50, which total 100.
        EventConfig tierConfig = new EventConfig();
        tierConfig.enabled = true;  // Default enabled
        tierConfig.chance = 100.0;

        Map<String, Reward> rewardsMap = new HashMap<>();
        // Keys are array positions as strings, so three rewards give "0", "1" and "2". An empty
        // varargs call gives an empty map, and each key is distinct by construction.
        for (int i = 0; i < rewards.length; i++) {
            rewardsMap.put(String.valueOf(i), rewards[i]);
        }
        tierConfig.rewards = rewardsMap;
        return tierConfig;
    }

    @ConfigSerializable
    public static class EventConfig {
        /**
         * Default values for a tier that is built or loaded without these keys: enabled is true,
         * chance is 0.0 and the rewards map is empty.
         */
        @Setting
        public boolean enabled = true;

        @Setting
        public double chance;

        @Setting
        public Map<String, Reward> rewards = new HashMap<>();
    }

    @ConfigSerializable
    public static class Reward {
        @Setting
        public String name;

        @Setting
        public double chance;

        @Setting
        public String permission = "none";

        @Setting
        public List<String> commands;

        /**
         * Leaves name and commands null and permission set to "none".
         */
        public Reward() {
            // Required for serialization
        }

        /**
         * The arguments are ordered chance, permission, commands, name, which differs from the
         * field order; every call site passes the display name last.
         */
        public Reward(double chance, String permission, List<String> commands, String name) {
            this.chance = chance;
            this.permission = permission;
            // The given list is stored directly. The defaults pass Arrays.asList lists, which are
            // fixed-size.
            this.commands = commands;
            this.name = name;
        }
    }

    /**
     * Any exception is caught and only its message is logged, so the caller cannot tell whether
     * the file was written.
     */
    public static void generateDefaultConfig() {
        try {
            BossEventConfig config = YamlConfigFactory.getInstance(BossEventConfig.class);
            config.save();
            PixelLoot.LOGGER.info("Default boss event configuration generated.");
        } catch (Exception e) {
            PixelLoot.LOGGER.error("Error generating default boss event configuration: " + e.getMessage());
        }
    }

    public static void reloadConfig() {
        try {
            // The field is assigned only after getInstance returns, so if loading throws, the
            // previously stored config stays in place.
            PixelLoot.getInstance().bossEventConfig = YamlConfigFactory.getInstance(BossEventConfig.class);
            // Restores any of the nine default tier keys missing from the loaded file. Nothing
            // here calls save, so restored tiers exist only in memory until something saves this
            // config.
            PixelLoot.getInstance().bossEventConfig.ensureDefaultTiers();
            PixelLoot.getLogger().info("Boss event configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Failed to reload boss event configuration: ", e);
        }
    }
}
