/*
 * Maps config/pixelloot/sets.yml onto nested objects: under the PixelLoot key sits a map of sets
 * keyed by string id, each set holding display fields, a list of Pokémon entries, a map of rewards
 * and the rewardAmount, repeatable, permission and message settings. The PixelLootSetsConfig
 * constructor seeds set "0" with five example entries and one reward, so a newly built config
 * already has content. Static methods save defaults and swap the shared
 * PixelLoot.getInstance().sets reference, and getMaterialForSet reads a set's material by id.
 */
package me.spin.pixelloot.config;

import com.pixelmonmod.pixelmon.api.config.api.data.ConfigPath;
import com.pixelmonmod.pixelmon.api.config.api.yaml.AbstractYamlConfig;
import com.pixelmonmod.pixelmon.api.config.api.yaml.YamlConfigFactory;

import info.pixelmon.repack.org.spongepowered.objectmapping.ConfigSerializable;
import info.pixelmon.repack.org.spongepowered.objectmapping.meta.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.spin.pixelloot.PixelLoot;

@ConfigSerializable
@ConfigPath("config/pixelloot/sets.yml")
public class SetsConfigManager extends AbstractYamlConfig {

    @Setting("PixelLoot")
    public PixelLootSetsConfig pixelLootSetsConfig = new PixelLootSetsConfig();

    @ConfigSerializable
    public static class PixelLootSetsConfig {
        @Setting
        public Map<String, SetConfig> sets = new HashMap<>();

        /**
         * Runs on every construction, so each new PixelLootSetsConfig already contains set "0" in
         * its map.
         */
        public PixelLootSetsConfig() {
            // Add default sets
            SetConfig defaultSet = new SetConfig();
            defaultSet.name = "&5&lGalaxy Set";
            defaultSet.material = "MINECRAFT:DIAMOND";
            defaultSet.lore = "&5&lGalaxy Lore";
            defaultSet.message = "&5&lCongratulations on completeing the Galaxy set! You've been given rewardname";
            defaultSet.permission = "none";
            defaultSet.errorMessage = "&8&l(&4&l!&8&l) &cYou do not have permission for this set!";
            defaultSet.rewardAmount = 1;

            List<PokemonEntry> pokemonEntries = new ArrayList<>();
            // Entries use the five-argument constructor, so each gets aura "none"; ids run 0 to 4
            // in list order.
            pokemonEntries.add(new PokemonEntry(0, "Pikachu", "&5&lGalaxy &e&lPikachu", "galaxy", "none"));
            pokemonEntries.add(new PokemonEntry(1, "Charmander", "&6&lShiny &5&lGalaxy &6&lCharmander", "galaxy", "shiny"));
            pokemonEntries.add(new PokemonEntry(2, "Rayquaza", "&6&lShiny &2&lRayquaza", "none", "shiny"));
            pokemonEntries.add(new PokemonEntry(3, "Jirachi", "&e&lJirachi", "none", "none"));
            pokemonEntries.add(new PokemonEntry(4, "Charizard", "&5&lGalaxy &6&lCharizard</b>", "galaxy", "none"));

            defaultSet.pokemon = pokemonEntries;
            defaultSet.repeatable = false;

            // Default rewards for the default set
            Reward defaultReward = new Reward();
            defaultReward.name = "&b&lDiamond";
            defaultReward.material = "MINECRAFT:DIAMOND";
            defaultReward.chance = 40;
            // List.of is immutable, so it is copied into an ArrayList to keep the command list
            // modifiable like the field's default.
            defaultReward.command = new ArrayList<>(List.of("give {player} diamond 1"));

            // Works because SetConfig.rewards is initialised to an empty HashMap; rewards and sets
            // both use the string key "0" but live in separate maps.
            defaultSet.rewards.put("0", defaultReward);

            sets.put("0", defaultSet);
        }
    }

    @ConfigSerializable
    public static class SetConfig {
        @Setting
        public String name;

        @Setting
        public String material;

        @Setting
        public String lore;

        @Setting
        public String message;

        @Setting
        public String permission;

        @Setting
        public String errorMessage;

        /**
         * Collections start empty instead of null, while the String fields stay null until set.
         */
        @Setting
        public List<PokemonEntry> pokemon = new ArrayList<>();

        @Setting
        public boolean repeatable;

        @Setting
        public Map<String, Reward> rewards = new HashMap<>();

        @Setting
        public int rewardAmount;
    }

    @ConfigSerializable
    public static class PokemonEntry {
        @Setting
        public int id;

        @Setting
        public String name;

        /**
         * These defaults apply when the no-argument constructor is used; the argument constructors
         * overwrite all of them.
         */
        @Setting
        public String displayName = "&5&lGalaxy set display name";

        @Setting
        public String form = "none";

        @Setting
        public String palette = "none";

        @Setting
        public String aura = "none";

        public PokemonEntry() {}

        public PokemonEntry(int id, String name, String displayName, String form, String palette) {
            // Delegates with aura "none", matching the field default.
            this(id, name, displayName, form, palette, "none");
        }

        public PokemonEntry(int id, String name, String displayName, String form, String palette, String aura) {
            this.id = id;
            this.name = name;
            this.displayName = displayName;
            this.form = form;
            this.palette = palette;
            this.aura = aura;
        }
    }


    @ConfigSerializable
    public static class Reward {
        @Setting
        public String name;

        @Setting
        public String material;

        @Setting
        public double chance;

        @Setting
        public List<String> command = new ArrayList<>();
    }

    /**
     * Saves the instance returned by YamlConfigFactory to sets.yml; exceptions are logged with
     * their stack trace instead of rethrown.
     */
    public static void generateDefaultConfig() {
        try {
            SetsConfigManager config = YamlConfigFactory.getInstance(SetsConfigManager.class);
            config.save();
            PixelLoot.getLogger().info("Default sets configuration generated.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Error generating default sets configuration: ", e);
        }
    }

    public static void reloadConfig() {
        try {
            // Stores the fetched instance in the shared sets field; errors are logged, not
            // rethrown, so callers such as the reload command carry on.
            PixelLoot.getInstance().sets = YamlConfigFactory.getInstance(SetsConfigManager.class);
            PixelLoot.LOGGER.info("Sets configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.LOGGER.error("Failed to reload sets configuration: ", e);
        }
    }

    public String getMaterialForSet(String setId) {
        // With the defaults, "0" gives "MINECRAFT:DIAMOND" and an unknown id such as "7" gives
        // "MINECRAFT:STONE"; a set that exists with a null material returns null, since only a
        // missing set triggers the fallback.
        SetConfig setConfig = pixelLootSetsConfig.sets.get(setId);
        return setConfig != null ? setConfig.material : "MINECRAFT:STONE";
    }
}
