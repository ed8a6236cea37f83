/*
 * Defines the YAML-backed legendary capture settings stored at
 * config/pixelloot/events/legendary.yml: one EventConfig with an enabled flag, a chance and Reward
 * entries keyed by string. The constructor supplies the defaults. generateDefaultConfig saves them
 * through an instance obtained from YamlConfigFactory, and reloadConfig swaps the instance stored
 * on PixelLoot.getInstance().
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
@ConfigPath("config/pixelloot/events/legendary.yml")
public class LegendaryCaptureEventConfig extends AbstractYamlConfig {

        @Setting
        public EventConfig legendaryCapture = new EventConfig();

        public LegendaryCaptureEventConfig() {
            legendaryCapture.enabled = true;
            // Defaults to a chance of 5.0 for the whole event.
            legendaryCapture.chance = 5.0;

            // Double-brace initialization: an anonymous HashMap subclass whose initializer inserts
            // three rewards under keys "0", "1" and "2", with chances 25+25+50 = 100. Being an
            // inner class, it also keeps a reference to this config instance.
            legendaryCapture.rewards = new HashMap<String, Reward>() {{
                put("0", new Reward(25.0, "none", Arrays.asList("give %player% diamond_sword"), "&bDiamond Sword"));
                put("1", new Reward(25.0, "none", Arrays.asList("give %player% nether_star"), "&eNether Star"));
                put("2", new Reward(50.0, "none", Arrays.asList("give %player% elytra"), "&4Elytra"));
            }};
        }

        @ConfigSerializable
        public static class EventConfig {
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
            public double chance;

            @Setting
            public String permission = "none";

            @Setting
            public List<String> commands;

            @Setting
            public String name;

            /**
             * Leaves name and commands null and permission set to "none".
             */
            public Reward() {
                // Required for serialization
            }

            /**
             * The arguments are ordered chance, permission, commands, name; the commands list is
             * stored as passed.
             */
            public Reward(double chance, String permission, List<String> commands, String name) {
                this.chance = chance;
                this.permission = permission;
                this.commands = commands;
                this.name = name;
            }
        }
    public static void generateDefaultConfig() {
        try {
            LegendaryCaptureEventConfig config = YamlConfigFactory.getInstance(LegendaryCaptureEventConfig.class);
            config.save();

            PixelLoot.LOGGER.info("Default legendary capture event configuration generated.");
        } catch (Exception e) {
            // Any exception is caught and only its message is logged, so a failed save is
            // invisible to the caller.
            PixelLoot.LOGGER.error("Error generating default legendary capture event configuration: " + e.getMessage());
        }
    }

    public static void reloadConfig() {
        try {
            // The field is replaced only if getInstance returns, so a failed load leaves the
            // previous config in place.
            PixelLoot.getInstance().legendaryCaptureEventConfig = YamlConfigFactory.getInstance(LegendaryCaptureEventConfig.class);
            PixelLoot.getLogger().info("Legendary event configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Failed to reload legendary event configuration: ", e);
        }
    }
}
