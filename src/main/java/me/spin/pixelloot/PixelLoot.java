/*
 * Loads the mod's YAML configuration files at construction time and exposes them through static
 * getters on a single stored instance. For each file under config/pixelloot, a default is written
 * first if the file is absent, and then the file is read into a config object. The constructor
 * also registers one Pixelmon listener right away and hooks common setup, where the remaining
 * Pixelmon listeners are registered. Static game-event handlers register the commands, check
 * configured auras once the server has started, and drop network client tracking when the server
 * stops or a player logs out.
 */
package me.spin.pixelloot;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.config.api.yaml.YamlConfigFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import me.spin.pixelloot.commands.AdminSetsCommand;
import me.spin.pixelloot.commands.GiveBossRewardCommand;
import me.spin.pixelloot.commands.GiveLevelCommand;
import me.spin.pixelloot.commands.GiveMilestoneCommand;
import me.spin.pixelloot.commands.GiveRewardCommand;
import me.spin.pixelloot.commands.GuiCommand;
import me.spin.pixelloot.commands.ReloadConfigCommand;
import me.spin.pixelloot.config.LangConfig;
import me.spin.pixelloot.config.SetsConfigManager;
import me.spin.pixelloot.config.events.BossEventConfig;
import me.spin.pixelloot.config.events.CaptureEventConfig;
import me.spin.pixelloot.config.events.KillEventConfig;
import me.spin.pixelloot.config.events.LegendaryCaptureEventConfig;
import me.spin.pixelloot.config.events.RaidWinEventConfig;
import me.spin.pixelloot.config.events.ShinyCaptureEventConfig;
import me.spin.pixelloot.config.events.TrainerEventConfig;
import me.spin.pixelloot.extras.ConfigGenerator;
import me.spin.pixelloot.gui.GUIConfigManager;
import me.spin.pixelloot.integration.StellarAuraIntegration;
import me.spin.pixelloot.listener.CaptureOrDexListener;
import me.spin.pixelloot.listener.LegendaryCaptureListener;
import me.spin.pixelloot.listener.PixelmonBossDefeatedListener;
import me.spin.pixelloot.listener.PixelmonCapturedListener;
import me.spin.pixelloot.listener.PixelmonKilledListener;
import me.spin.pixelloot.listener.PixelmonTrainerBeatenListener;
import me.spin.pixelloot.listener.RaidWinListener;
import me.spin.pixelloot.listener.ShinyCaptureListener;
import me.spin.pixelloot.listener.UnownCapturedListener;
import me.spin.pixelloot.network.PixelLootNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("pixelloot")
@EventBusSubscriber(modid = PixelLoot.MOD_ID)
public class PixelLoot {
    public static final String MOD_ID = "pixelloot";
    public static final Logger LOGGER = LogManager.getLogger(PixelLoot.MOD_ID);
    /**
     * Set only by the constructor, so it stays null until the mod is constructed, and every static
     * getter below dereferences it.
     */
    private static PixelLoot instance;

    /**
     * Each config field is left null if its initializer hits an IOException, because the catch
     * block logs the error without assigning a value, so callers of the getters may receive null.
     */
    public SetsConfigManager sets;
    public GUIConfigManager gui;
    public LangConfig lang;
    public KillEventConfig killEventConfig;
    public CaptureEventConfig captureEventConfig;
    public TrainerEventConfig trainerEventConfig;
    public LegendaryCaptureEventConfig legendaryCaptureEventConfig;
    public ShinyCaptureEventConfig shinyCaptureEventConfig;
    public RaidWinEventConfig raidWinEventConfig;
    public BossEventConfig bossEventConfig;
    public ConfigGenerator config;

    /**
     * Each initializer catches its own IOException. A broken file therefore stops only its own
     * field from loading, and the later initializers still run in the listed order.
     */
    public PixelLoot(IEventBus bus) {
        // Assigned before any initializer runs, so code reached during loading that calls the
        // static getters finds the instance rather than null, even though the later fields are not
        // yet filled.
        instance = this;
        initializeLangConfig();
        initializeSetsConfig();
        initializeGUIConfig();
        initializeKillConfig();
        initializeCaptureConfig();
        initializeTrainerConfig();
        initializeLegendaryConfig();
        initializeShinyConfig();
        initializeRaidConfig();
        initializeBossConfig();
        initializeConfig();

        // This listener is registered at construction time, while the other Pixelmon listeners
        // wait for common setup in onModLoad.
        Pixelmon.EVENT_BUS.register(new CaptureOrDexListener());
        // A static method reference is used, so onModLoad runs later on the mod bus when
        // FMLCommonSetupEvent fires, not during construction.
        bus.addListener(PixelLoot::onModLoad);
        bus.addListener(PixelLootNetwork::registerPayloads);
    }

    private void initializeLangConfig() {
        Path langConfigPath = Paths.get("config", "pixelloot", "lang.yml");
        try {
            // Defaults are generated only when the file is missing, so an edited file is never
            // overwritten. If generation throws, the load on the next line is skipped and the
            // field stays null.
            if (!Files.exists(langConfigPath)) {
                LangConfig.generateDefaultLangConfig();
            }
            // The file on disk is read through Pixelmon's YAML factory into the annotated config
            // class, whether it was just generated or already existed.
            this.lang = YamlConfigFactory.getInstance(LangConfig.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create language configuration: ", e);
        }
    }

    private void initializeSetsConfig() {
        Path setsConfigPath = Paths.get("config", "pixelloot", "sets.yml");
        try {
            // This follows the same generate-if-missing-then-load pattern as the language file,
            // here for sets.yml.
            if (!Files.exists(setsConfigPath)) {
                SetsConfigManager.generateDefaultConfig();
            }
            this.sets = YamlConfigFactory.getInstance(SetsConfigManager.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create sets configuration: ", e);
        }
    }

    private void initializeGUIConfig() {
        Path guiConfigPath = Paths.get("config", "pixelloot", "gui.yml");
        try {
            if (!Files.exists(guiConfigPath)) {
                GUIConfigManager.generateDefaultConfig();
            }
            this.gui = YamlConfigFactory.getInstance(GUIConfigManager.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create sets configuration: ", e);
        }
    }

    private void initializeKillConfig() {
        // The event configs sit one level deeper, in config/pixelloot/events, and each one follows
        // the same generate-if-missing-then-load steps.
        Path killConfigPath = Paths.get("config", "pixelloot", "events", "kill.yml");
        try {
            if (!Files.exists(killConfigPath)) {
                KillEventConfig.generateDefaultConfig();
            }
            this.killEventConfig = YamlConfigFactory.getInstance(KillEventConfig.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create kill event configuration: ", e);
        }
    }

    private void initializeCaptureConfig() {
        Path captureConfigPath = Paths.get("config", "pixelloot", "events", "capture.yml");
        try {
            if (!Files.exists(captureConfigPath)) {
                CaptureEventConfig.generateDefaultConfig();
            }
            this.captureEventConfig = YamlConfigFactory.getInstance(CaptureEventConfig.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create capture event configuration: ", e);
        }
    }

    private void initializeTrainerConfig() {
        Path trainerConfigPath = Paths.get("config", "pixelloot", "events", "trainer.yml");
        try {
            if (!Files.exists(trainerConfigPath)) {
                TrainerEventConfig.generateDefaultConfig();
            }
            this.trainerEventConfig = YamlConfigFactory.getInstance(TrainerEventConfig.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create trainer event configuration: ", e);
        }
    }

    private void initializeLegendaryConfig() {
        Path legendaryConfigPath = Paths.get("config", "pixelloot", "events", "legendary.yml");
        try {
            if (!Files.exists(legendaryConfigPath)) {
                LegendaryCaptureEventConfig.generateDefaultConfig();
            }
            this.legendaryCaptureEventConfig = YamlConfigFactory.getInstance(LegendaryCaptureEventConfig.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create legendary event configuration: ", e);
        }
    }

    private void initializeShinyConfig() {
        Path shinyConfigPath = Paths.get("config", "pixelloot", "events", "shiny.yml");
        try {
            if (!Files.exists(shinyConfigPath)) {
                ShinyCaptureEventConfig.generateDefaultConfig();
            }
            this.shinyCaptureEventConfig = YamlConfigFactory.getInstance(ShinyCaptureEventConfig.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create shiny event configuration: ", e);
        }
    }

    private void initializeRaidConfig() {
        Path raidConfigPath = Paths.get("config", "pixelloot", "events", "raid.yml");
        try {
            if (!Files.exists(raidConfigPath)) {
                RaidWinEventConfig.generateDefaultConfig();
            }
            this.raidWinEventConfig = YamlConfigFactory.getInstance(RaidWinEventConfig.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create raid event configuration: ", e);
        }
    }

    private void initializeBossConfig() {
        Path bossConfigPath = Paths.get("config", "pixelloot", "events", "boss.yml");
        try {
            if (!Files.exists(bossConfigPath)) {
                BossEventConfig.generateDefaultConfig();
            }
            // This is the only initializer that does more after loading. It calls
            // ensureDefaultTiers on the loaded object every time, including when boss.yml already
            // existed.
            this.bossEventConfig = YamlConfigFactory.getInstance(BossEventConfig.class);
            // If this call throws an IOException, the field already holds the loaded object,
            // because the assignment on the line above has completed before the call.
            this.bossEventConfig.ensureDefaultTiers();
        } catch (IOException e) {
            LOGGER.error("Failed to load or create boss event configuration: ", e);
        }
    }

    private void initializeConfig() {
        Path configPath = Paths.get("config", "pixelloot", "config.yml");
        try {
            if (!Files.exists(configPath)) {
                // The general config.yml is created through ConfigGenerator's example writer
                // rather than a generateDefaultConfig method, and the same class type is then
                // loaded.
                ConfigGenerator.generateExampleConfig();
            }
            this.config = YamlConfigFactory.getInstance(ConfigGenerator.class);
        } catch (IOException e) {
            LOGGER.error("Failed to load or create configuration: ", e);
        }
    }

    /**
     * This handler is static so it can be passed to the mod bus as a method reference. It
     * registers fresh listener instances on Pixelmon's event bus at common setup.
     */
    public static void onModLoad(FMLCommonSetupEvent event) {
        LOGGER.info("Mod loading...");

        Pixelmon.EVENT_BUS.register(new PixelmonCapturedListener());
        Pixelmon.EVENT_BUS.register(new PixelmonKilledListener());
        Pixelmon.EVENT_BUS.register(new PixelmonTrainerBeatenListener());
        Pixelmon.EVENT_BUS.register(new PixelmonBossDefeatedListener());
        Pixelmon.EVENT_BUS.register(new LegendaryCaptureListener());
        Pixelmon.EVENT_BUS.register(new ShinyCaptureListener());
        Pixelmon.EVENT_BUS.register(new RaidWinListener());
        // The class object is registered instead of an instance, which on this event bus
        // subscribes the class's static handler methods.
        Pixelmon.EVENT_BUS.register(UnownCapturedListener.class);
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // This runs only once the server has fully started, after all configs were loaded in the
        // constructor.
        StellarAuraIntegration.logStatus();
        // The sets config is passed exactly as loaded. If sets.yml failed to load, getSets returns
        // null here.
        StellarAuraIntegration.validateConfiguredAuras(getSets());
    }

    @SubscribeEvent
    public static void onCommandRegister(RegisterCommandsEvent event) {
        // All commands are registered on the same dispatcher the event provides, once per firing
        // of RegisterCommandsEvent.
        GuiCommand.register(event.getDispatcher());
        ReloadConfigCommand.register(event.getDispatcher());
        AdminSetsCommand.register(event.getDispatcher());
        GiveRewardCommand.register(event.getDispatcher());
        GiveLevelCommand.register(event.getDispatcher());
        GiveBossRewardCommand.register(event.getDispatcher());
        GiveMilestoneCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Tracked network clients are cleared after the server stops, so no entries carry over
        // into a later server start in the same process.
        PixelLootNetwork.clearClients();
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The event entity is typed as a general player. Only ServerPlayer instances are passed to
        // the network tracking, so any other player type is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Removes this player's network tracking entry when they log out.
            PixelLootNetwork.forget(player);
        }
    }

    /**
     * Returns null if the mod has not been constructed yet.
     */
    public static PixelLoot getInstance() {
        return instance;
    }

    public static LangConfig getLang() {
        // Like every getter below, this dereferences instance directly, so calling it before
        // construction throws NullPointerException.
        return instance.lang;
    }

    /**
     * Returns the loaded sets config, which is null if sets.yml failed to load.
     */
    public static SetsConfigManager getSets() {
        return instance.sets;
    }

    public static GUIConfigManager getGui() {
        return instance.gui;
    }

    public static KillEventConfig getKillEvent() {
        return instance.killEventConfig;
    }

    public static CaptureEventConfig getCaptureEvent() {
        return instance.captureEventConfig;
    }

    public static TrainerEventConfig getTrainerEvent() {
        return instance.trainerEventConfig;
    }

    public static LegendaryCaptureEventConfig getLegendaryEvent() {
        return instance.legendaryCaptureEventConfig;
    }

    /**
     * Returns the shiny capture event config loaded from events/shiny.yml.
     */
    public static ShinyCaptureEventConfig getShinyEvent() {
        return instance.shinyCaptureEventConfig;
    }

    public static RaidWinEventConfig getRaidEvent() {
        return instance.raidWinEventConfig;
    }

    public static BossEventConfig getBossEvent() {
        // Returns the boss config after ensureDefaultTiers has already run on it during loading.
        return instance.bossEventConfig;
    }

    public static ConfigGenerator getConfig() {
        // Returns the general configuration loaded from config.yml.
        return instance.config;
    }

    public static Logger getLogger() {
        // Returns the static logger, which is available even before the instance exists because it
        // does not go through instance.
        return LOGGER;
    }
}
