/*
 * Defines the YAML-backed raid win settings stored at config/pixelloot/events/raid.yml: one
 * EventConfig with an enabled flag, a chance and Reward entries keyed by string. The constructor
 * supplies a 10.0 chance and two rewards. generateDefaultConfig saves an instance obtained from
 * YamlConfigFactory through saveConfig, and reloadConfig swaps the instance stored on
 * PixelLoot.getInstance().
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
@ConfigPath("config/pixelloot/events/raid.yml")
public class RaidWinEventConfig extends AbstractYamlConfig {

    @Setting
    public EventConfig raidWin = new EventConfig();

    public RaidWinEventConfig() {
        raidWin.enabled = true;
        raidWin.chance = 10.0;

        // Double-brace initialization: an anonymous HashMap subclass inserts rewards under "0" and
        // "1", with chances 30 and 70, which total 100.
        raidWin.rewards = new HashMap<String, Reward>() {{
            put("0", new Reward(30.0, "none", Arrays.asList("give %player% pixelmon:master_ball"), "&5Master Ball"));
            put("1", new Reward(70.0, "none", Arrays.asList("give %player% pixelmon:rare_candy 3"), "&bRare Candy x3"));
        }};
    }

    /**
     * Public wrapper that delegates directly to the inherited save.
     */
    public void saveConfig() {
        save();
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
        public String name;

        @Setting
        public double chance = 0.0;

        @Setting
        public String permission = "none";

        @Setting
        public List<String> commands = new ArrayList<>();

        /**
         * Placeholder display name for a reward created without arguments; commands starts as an
         * empty list and chance at 0.0.
         */
        public Reward() {
            this.name = "&fUnknown Reward";
        }

        /**
         * The arguments are ordered chance, permission, commands, name, which differs from the
         * field order.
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
            RaidWinEventConfig config = YamlConfigFactory.getInstance(RaidWinEventConfig.class);
            config.saveConfig();

            PixelLoot.LOGGER.info("Default raid win event configuration generated.");
        } catch (Exception e) {
            // Only the exception message is logged, and the caller gets no failure signal.
            PixelLoot.LOGGER.error("Error generating default raid win event configuration: " + e.getMessage());
        }
    }

    public static void reloadConfig() {
        try {
            // The field is assigned only after getInstance returns, so if loading throws, the
            // previous config is kept.
            PixelLoot.getInstance().raidWinEventConfig = YamlConfigFactory.getInstance(RaidWinEventConfig.class);
            PixelLoot.getLogger().info("Raid event configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Failed to reload raid event configuration: ", e);
        }
    }
}
