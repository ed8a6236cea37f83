// Stand-in for the dedicated server's entry point: boots NeoForge with Pixelmon and the mod, then runs console lines.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.BattleResults;
import com.pixelmonmod.pixelmon.api.events.BeatWildPixelmonEvent;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.npc.NPCEvent;
import com.pixelmonmod.pixelmon.api.events.raids.EndRaidEvent;
import com.pixelmonmod.pixelmon.api.pokedex.event.PokedexEvent;
import com.pixelmonmod.pixelmon.api.pokedex.status.PokedexRegistrationStatus;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.api.storage.PartyStorage;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.entities.npcs.NPCTrainer;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import dev.frogs.stellaraura.api.StellarAuraApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public final class Main {
    private static final String USAGE = "Lines: <command> | join <name> [op] | leave <name> | as <name> <command> | hello <name> <protocol>"
            + " | capture <name> <species> [level=N] [form=F] [palette=P] [aura=A] | beat <name> <species> [level=N] [boss=<tier>]"
            + " | trainer <name> <averageLevel> [lose] | raid <name>[,<name>...] [lose] | menu <name>"
            + " | click <name> <slot> [quick|throw|clone|swap] | suggest <name|console> <partial command> | stop";

    private final MinecraftServer server = new MinecraftServer();
    private final IEventBus gameBus;
    private final boolean stellarAura;
    private boolean running = true;

    private Main(IEventBus gameBus, boolean stellarAura) {
        this.gameBus = gameBus;
        this.stellarAura = stellarAura;
    }

    /**
     * Starts the server; with --stellaraura, the StellarAura mod is installed beside the mod.
     */
    public static void main(String[] args) throws Exception {
        // Only --stellaraura is read and every other argument is ignored, unlike Minecraft's Main,
        // which parses options such as --nogui and --port.
        Main main = start(List.of(args).contains("--stellaraura"));
        main.server.print(USAGE);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (main.running && (line = console.readLine()) != null) {
            main.run(line);
        }
        main.stop();
    }

    public static Main start(boolean stellarAura) throws Exception {
        Main main = new Main(ModLoader.load(stellarAura ? Set.of("stellar_aura") : Set.of()).gameBus(), stellarAura);
        ServerLifecycleHooks.setCurrentServer(main.server);
        PermissionAPI.initializePermissionAPI(main.gameBus);
        main.gameBus.post(new RegisterCommandsEvent(main.server.getCommands().getDispatcher()));
        main.gameBus.post(new ServerStartingEvent(main.server));
        main.gameBus.post(new ServerStartedEvent(main.server));
        main.server.print("Done: the server is running");
        return main;
    }

    public void stop() {
        if (ServerLifecycleHooks.getCurrentServer() != server) return;
        running = false;
        gameBus.post(new ServerStoppingEvent(server));
        gameBus.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        server.print("Stopped");
    }

    public MinecraftServer server() {
        return server;
    }

    /**
     * Runs one console line.
     */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) return;
        try {
            switch (words[0]) {
                case "stop" -> stop();
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "leave" -> leave(player(words[1]));
                case "as" -> {
                    ServerPlayer player = player(words[1]);
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), rest(line, 2));
                }
                case "hello" -> {
                    RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
                    buf.writeVarInt(Integer.parseInt(words[2]));
                    NetworkRegistry.receiveFromClient(player(words[1]), ResourceLocation.fromNamespaceAndPath("pixelloot", "client_hello"), buf);
                }
                case "capture" -> capture(player(words[1]), words[2], options(words));
                case "beat" -> beat(player(words[1]), words[2], options(words));
                case "trainer" -> trainer(player(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equals("lose"));
                case "raid" -> raid(words[1].split(","), words.length > 2 && words[2].equals("lose"));
                case "menu" -> printMenu(player(words[1]));
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : "");
                case "suggest" -> suggest(words[1], rest(line, 2));
                // Only lines whose first word matches none of the cases above reach the dispatcher
                // as console commands; Minecraft's console sends every line there, so here a
                // command named join, as or stop cannot be run from the console.
                default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            server.print(USAGE);
        } catch (IllegalArgumentException e) {
            server.print(e.getMessage());
        }
    }

    private void join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // The stub player list fires no login or logout events, so no login event is posted here,
        // and leave posts the logout event itself.
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, new GameProfile(uuid, name), op ? 4 : 0));
        server.print(name + " joined the game" + (op ? " (op)" : ""));
    }

    private void leave(ServerPlayer player) {
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        server.print(player.getGameProfile().getName() + " left the game");
    }

    private void capture(ServerPlayer player, String speciesName, Map<String, String> options) {
        Pokemon pokemon = pokemon(speciesName, options);
        pokemon.setOwner(player);
        String aura = options.get("aura");
        if (aura != null && !stellarAura) {
            server.print("StellarAura is not installed: aura=" + aura + " is ignored");
        } else if (aura != null && !StellarAuraApi.applyAura(pokemon, aura)) {
            throw new IllegalArgumentException("StellarAura knows no aura " + aura);
        }
        Pixelmon.EVENT_BUS.post(new CaptureEvent.SuccessfulCapture(player, pokemon));
        Pixelmon.EVENT_BUS.post(new PokedexEvent.Post(player, pokemon, PokedexRegistrationStatus.CAUGHT, PokedexEvent.CAPTURE_CAUSE));
    }

    private void beat(ServerPlayer player, String speciesName, Map<String, String> options) {
        String tier = options.getOrDefault("boss", "notboss");
        PixelmonEntity entity = new PixelmonEntity(server.overworld(), pokemon(speciesName, options), new BossTier(tier, tier));
        WildPixelmonParticipant wild = new WildPixelmonParticipant(new PixelmonWrapper(entity));
        PlayerParticipant winner = new PlayerParticipant(player);
        wild.getOpponents().add(winner);
        winner.getOpponents().add(wild);
        Pixelmon.EVENT_BUS.post(new BeatWildPixelmonEvent(player, wild));
        Pixelmon.EVENT_BUS.post(new BattleEndEvent(Map.of(winner, BattleResults.VICTORY, wild, BattleResults.DEFEAT), false));
    }

    private void trainer(ServerPlayer player, int averageLevel, boolean lost) {
        Species species = PixelmonSpecies.getAll().getFirst();
        NPCTrainer npc = new NPCTrainer(new PartyStorage(List.of(new Pokemon(species, species.getDefaultForm(), new PaletteProperties("none"), averageLevel))));
        BattleController battle = new BattleController(List.of(new PlayerParticipant(player)));
        Pixelmon.EVENT_BUS.post(new NPCEvent.EndBattle(npc, battle, lost ? BattleResults.DEFEAT : BattleResults.VICTORY));
    }

    private void raid(String[] names, boolean lost) {
        List<BattleParticipant> allies = new ArrayList<>();
        for (String name : names) allies.add(new PlayerParticipant(player(name)));
        Pixelmon.EVENT_BUS.post(new EndRaidEvent(!lost, allies));
    }

    private void click(ServerPlayer player, int slot, String kind) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) throw new IllegalArgumentException(player.getGameProfile().getName() + " has no menu open");
        ClickType type = switch (kind) {
            case "quick" -> ClickType.QUICK_MOVE;
            case "throw" -> ClickType.THROW;
            case "clone" -> ClickType.CLONE;
            case "swap" -> ClickType.SWAP;
            default -> ClickType.PICKUP;
        };
        menu.clicked(slot, 0, type, player);
        printMenu(player);
    }

    private void printMenu(ServerPlayer player) {
        String to = "[menu to " + player.getGameProfile().getName() + "] ";
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) {
            server.print(to + "no menu open");
            return;
        }
        server.print(to + player.containerTitle.getString() + " (" + menu.getType().rows() + " rows)");
        for (Slot slot : menu.slots) {
            if (!slot.getItem().isEmpty()) server.print(to + "slot " + slot.index + " (position " + (slot.getContainerSlot() + 1) + "): " + describe(slot.getItem()));
        }
        if (!menu.getCarried().isEmpty()) server.print(to + "cursor: " + describe(menu.getCarried()));
    }

    private static String describe(ItemStack stack) {
        StringBuilder out = new StringBuilder(stack.getItem().toString());
        if (stack.getCount() > 1) out.append(" x").append(stack.getCount());
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) out.append(" \"").append(name.getString()).append('"');
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) out.append(" lore: ").append(lore.lines().stream().map(Component::getString).collect(Collectors.joining(" | ")));
        return out.toString();
    }

    private void suggest(String who, String partial) {
        CommandSourceStack source = who.equals("console") ? server.createCommandSourceStack() : player(who).createCommandSourceStack();
        var dispatcher = server.getCommands().getDispatcher();
        List<Suggestion> suggestions = dispatcher.getCompletionSuggestions(dispatcher.parse(partial, source)).join().getList();
        server.print("[suggestions] " + suggestions.stream().map(Suggestion::getText).collect(Collectors.joining(", ")));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    private static Pokemon pokemon(String speciesName, Map<String, String> options) {
        Species species = PixelmonSpecies.fromName(speciesName).getValue()
                .orElseThrow(() -> new IllegalArgumentException("Unknown species " + speciesName));
        Stats form = options.containsKey("form") ? species.getForm(options.get("form")) : species.getDefaultForm();
        if (form == null) throw new IllegalArgumentException(species.getName() + " has no form " + options.get("form"));
        int level = Integer.parseInt(options.getOrDefault("level", "5"));
        return new Pokemon(species, form, new PaletteProperties(options.getOrDefault("palette", "none")), level);
    }

    /**
     * The key=value words after the name and species.
     */
    private static Map<String, String> options(String[] words) {
        Map<String, String> options = new HashMap<>();
        for (int i = 3; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            if (pair.length != 2) throw new IllegalArgumentException("Expected key=value, found " + words[i]);
            options.put(pair[0], pair[1]);
        }
        return options;
    }

    /**
     * The line after its first words, as typed (a trailing space kept).
     */
    private static String rest(String line, int words) {
        String rest = line.stripLeading();
        for (int i = 0; i < words; i++) {
            rest = rest.substring(rest.indexOf(' ') + 1).stripLeading();
        }
        return rest;
    }
}
