/*
 * Holds the chat message templates read from config/pixelloot/lang.yml, each using & colour codes
 * and brace placeholders such as {rewardname}, {bossTier} or {Sender}. getLangMessage maps a fixed
 * string key to one template and turns its & codes into § formatting codes via translateMessage,
 * leaving the placeholders untouched. The static methods write the defaults to disk and swap the
 * shared PixelLoot.getInstance().lang instance.
 */
package me.spin.pixelloot.config;

import com.pixelmonmod.pixelmon.api.config.api.data.ConfigPath;
import com.pixelmonmod.pixelmon.api.config.api.yaml.AbstractYamlConfig;
import com.pixelmonmod.pixelmon.api.config.api.yaml.YamlConfigFactory;

import info.pixelmon.repack.org.spongepowered.objectmapping.ConfigSerializable;
import info.pixelmon.repack.org.spongepowered.objectmapping.meta.Setting;

import me.spin.pixelloot.PixelLoot;

@ConfigSerializable
@ConfigPath("config/pixelloot/lang.yml")
public class LangConfig extends AbstractYamlConfig {

    @Setting
    public String prefix = "&8&l[&b&lPixel Loot&8&l]";

    @Setting
    public String killMessage = "&eCongratulations on beating a wild pokemon and finding &a&l{rewardname}";

    @Setting
    public String captureMessage = "&eCongratulations on capturing a wild pokemon and finding &a&l{rewardname}";

    @Setting
    public String trainerMessage = "&eCongratulations on defeating a trainer and finding &a&l{rewardname}";

    @Setting
    public String bossMessage = "Congratulations on defeating a {bossTier} boss and finding &a&l{rewardname}";

    @Setting
    public String legendaryCaptureMessage = "&eCongratulations on capturing a legendary pokemon and finding &a&l{rewardname}";

    @Setting
    public String shinyCaptureMessage = "&eCongratulations on capturing a shiny pokemon and finding &a&l{rewardname}";

    @Setting
    public String raidWinMessage = "&eCongratulations on winning the raid and finding &a&l{rewardname}";

    @Setting
    public String giveRewardCommandMessage = "&a&l{Sender} &ehas given you &a&l{rewardname}";

    @Setting
    public String giveMilestoneCommandMessage = "&eYou got a &a&l{rewardname} &emilestone reward from &a&l{Sender}";

    @Setting
    public String unownMilestoneMessage = "&eCongratulations on reaching a Milestone ({milestone}) you received {rewardname}";

    /**
     * Saves the instance from YamlConfigFactory to lang.yml; any exception is logged, not
     * rethrown.
     */
    public static void generateDefaultLangConfig() {
        try {
            LangConfig langConfig = YamlConfigFactory.getInstance(LangConfig.class);
            langConfig.save(); // Persist the default configuration to the file
            PixelLoot.getLogger().info("Default language configuration generated.");
        } catch (Exception e) {
            PixelLoot.getLogger().error("Error generating default language configuration: " + e.getMessage());
        }
    }
    public static String translateMessage(String message) {
        // Only lowercase codes 0-9, a-f, k-o and r are converted, so "&eHi &lthere" becomes "§eHi
        // §lthere", while "&E" or "&z" stay as written; a null message throws
        // NullPointerException.
        return message.replaceAll("&([0-9a-fk-or])", "§$1");
    }

    // Get a message by key
    public String getLangMessage(String key) {
        // Keys are matched exactly and case-sensitively, and their spelling does not follow the
        // field names, e.g. "milestonerewardmessage" returns giveMilestoneCommandMessage; an
        // unknown key such as "Kill-message" returns a "Message not found" text rather than null.
        switch (key) {
            case "prefix":
                return translateMessage(this.prefix);
            case "kill-message":
                return translateMessage(this.killMessage);
            case "capture-message":
                return translateMessage(this.captureMessage);
            case "trainer-message":
                return translateMessage(this.trainerMessage);
            case "boss-message":
                return translateMessage(this.bossMessage);
            case "legendaryCapture-message":
                return translateMessage(this.legendaryCaptureMessage);
            case "shinyCapture-message":
                return translateMessage(this.shinyCaptureMessage);
            case "raidWinmessage":
                return translateMessage(this.raidWinMessage);
            case "giverewardMessage":
                return translateMessage(this.giveRewardCommandMessage);
            case "unownmilestonemessage":
                return translateMessage(this.unownMilestoneMessage);
            case "milestonerewardmessage":
                return translateMessage(this.giveMilestoneCommandMessage);

            default:
                return "Message not found for key: " + key;
        }
    }

    public static void reloadConfig() {
        try {
            // Stores the instance YamlConfigFactory returns in the shared lang field read through
            // PixelLoot.getInstance(); failures are logged, not rethrown, so ReloadConfigCommand
            // never sees them.
            PixelLoot.getInstance().lang = YamlConfigFactory.getInstance(LangConfig.class);
            PixelLoot.LOGGER.info("Language configuration reloaded successfully.");
        } catch (Exception e) {
            PixelLoot.LOGGER.error("Failed to reload language configuration: ", e);
        }
    }
}
