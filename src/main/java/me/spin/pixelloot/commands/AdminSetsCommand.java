/*
 * Builds a Brigadier command tree under /pixelloot admin that lets permitted sources edit, inspect
 * and wipe players' set-collection progress, and report plugin and JVM status. Each per-player set
 * handler reads the target player and set id, resolves the set through getSetOrFail, loads that
 * player's PlayerData through JsonUtil, changes the per-set SetProgress, saves it back, and then
 * replies. Replies go through sendOk (also broadcast as admin feedback), sendInfo (source only) or
 * sendFail, and all styled text passes through ColorTranslator. The admin literal checks
 * permission once for every subcommand below it. Handlers return 1 on success and 0 on any
 * rejection.
 */
package me.spin.pixelloot.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.SetsConfigManager.PokemonEntry;
import me.spin.pixelloot.config.SetsConfigManager.SetConfig;
import me.spin.pixelloot.extras.RewardHandler;
import me.spin.pixelloot.util.ColorTranslator;
import me.spin.pixelloot.util.JsonUtil;
import me.spin.pixelloot.util.PlayerData;
import me.spin.pixelloot.util.SetEntryMatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.exceptions.UnregisteredPermissionException;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContextKey;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * Admin commands for managing sets.
 * All commands are under: /pixelloot admin ...
 *
 * Usage examples:
 *   /pixelloot admin status
 *   /pixelloot admin health
 *   /pixelloot admin sets list
 *   /pixelloot admin sets add <player> <setId> <pokemon> [form] [palette]
 *   /pixelloot admin sets remove <player> <setId> <pokemon> [form] [palette]
 *   /pixelloot admin sets complete <player> <setId>
 *   /pixelloot admin sets reset <player> <setId>
 *   /pixelloot admin sets view <player> <setId>
 *   /pixelloot admin sets purge <player>
 */
public class AdminSetsCommand {

    /**
     * Boolean node pixelloot:admin with no dynamic context keys. Its default resolver grants it to
     * players at permission level 4 whenever the active permission handler falls back to defaults.
     * PermissionAPI.getPermission throws UnregisteredPermissionException if the node was never
     * registered with NeoForge, and hasPermission catches that case.
     */
    private static final PermissionNode<Boolean> PIXELLOOT_ADMIN = new PermissionNode<>(
            ResourceLocation.fromNamespaceAndPath("pixelloot", "admin"),
            PermissionTypes.BOOLEAN,
            (player, uuid, contexts) -> player.hasPermissions(4),
            new PermissionDynamicContextKey[0]
    );

    /** Register all admin commands under /pixelloot. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires on the admin literal gates every child (sets, status, health), so no
        // handler repeats the check. The optional form and palette arguments are nested nodes,
        // each with its own executes. The boolean flags tell a handler which arguments exist in
        // this parse, because StringArgumentType.getString throws for an argument that was not
        // parsed.
        dispatcher.register(
                Commands.literal("pixelloot")
                        .then(Commands.literal("admin")
                                .requires(AdminSetsCommand::hasPermission)
                                .then(Commands.literal("sets")
                                        // /pixelloot admin sets add <player> <setId> <pokemon> [form] [palette]
                                        .then(Commands.literal("add")
                                                .then(Commands.argument("target", EntityArgument.player())
                                                        .then(Commands.argument("setId", StringArgumentType.word())
                                                                .then(Commands.argument("pokemon", StringArgumentType.word())
                                                                        .executes(ctx -> executeAdd(ctx, false, false))
                                                                        .then(Commands.argument("form", StringArgumentType.word())
                                                                                .executes(ctx -> executeAdd(ctx, true, false))
                                                                                .then(Commands.argument("palette", StringArgumentType.word())
                                                                                        .executes(ctx -> executeAdd(ctx, true, true))
                                                                                )
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                        // /pixelloot admin sets remove <player> <setId> <pokemon> [form] [palette]
                                        .then(Commands.literal("remove")
                                                .then(Commands.argument("target", EntityArgument.player())
                                                        .then(Commands.argument("setId", StringArgumentType.word())
                                                                .then(Commands.argument("pokemon", StringArgumentType.word())
                                                                        .executes(ctx -> executeRemove(ctx, false, false))
                                                                        .then(Commands.argument("form", StringArgumentType.word())
                                                                                .executes(ctx -> executeRemove(ctx, true, false))
                                                                                .then(Commands.argument("palette", StringArgumentType.word())
                                                                                        .executes(ctx -> executeRemove(ctx, true, true))
                                                                                )
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                        // /pixelloot admin sets reset <player> <setId>
                                        .then(Commands.literal("reset")
                                                .then(Commands.argument("target", EntityArgument.player())
                                                        .then(Commands.argument("setId", StringArgumentType.word())
                                                                .executes(AdminSetsCommand::executeReset)
                                                        )
                                                )
                                        )
                                        // /pixelloot admin sets view <player> <setId>
                                        .then(Commands.literal("view")
                                                .then(Commands.argument("target", EntityArgument.player())
                                                        .then(Commands.argument("setId", StringArgumentType.word())
                                                                .executes(AdminSetsCommand::executeView)
                                                        )
                                                )
                                        )
                                        // /pixelloot admin sets complete <player> <setId>
                                        .then(Commands.literal("complete")
                                                .then(Commands.argument("target", EntityArgument.player())
                                                        .then(Commands.argument("setId", StringArgumentType.word())
                                                                .executes(AdminSetsCommand::executeComplete)
                                                        )
                                                )
                                        )
                                        // /pixelloot admin sets purge <player>
                                        .then(Commands.literal("purge")
                                                .then(Commands.argument("target", EntityArgument.player())
                                                        .executes(AdminSetsCommand::executePurge)
                                                )
                                        )
                                        // /pixelloot admin sets list
                                        .then(Commands.literal("list")
                                                .executes(AdminSetsCommand::executeList)
                                        )
                                )
                                // /pixelloot admin status
                                .then(Commands.literal("status")
                                        .executes(AdminSetsCommand::executeStatus)
                                )
                                // /pixelloot admin health
                                .then(Commands.literal("health")
                                        .executes(AdminSetsCommand::executeHealth)
                                )
                        )
        );
    }


    /**
     * Marks one Pokémon as captured in a player's set progress. findEntry first confirms that the
     * name, plus any given form or palette, matches an entry of the set. The typed form and
     * palette are then normalized and passed to SetEntryMatcher.markCaptured together with the
     * matched entry. It does not touch the completed flag and triggers no reward handling, unlike
     * executeComplete.
     */
    private static int executeAdd(CommandContext<CommandSourceStack> ctx, boolean hasForm, boolean hasPalette) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        String setId = StringArgumentType.getString(ctx, "setId");
        String argName = StringArgumentType.getString(ctx, "pokemon");
        // Null means the argument was not typed, which findEntry treats as "match any form"; this
        // differs from typing "none".
        String argForm = hasForm ? StringArgumentType.getString(ctx, "form") : null;
        String argPalette = hasPalette ? StringArgumentType.getString(ctx, "palette") : null;

        // getSetOrFail has already sent the failure message, so the handler only returns 0.
        SetConfig setConfig = getSetOrFail(src, setId);
        if (setConfig == null) return 0;

        // Example: with entries pikachu/none and pikachu/alola, "add Steve kanto pikachu" matches
        // pikachu/none because it is first in config order, and "add Steve kanto pikachu alola"
        // matches pikachu/alola.
        var match = findEntry(setConfig, argName, argForm, argPalette);
        if (match.isEmpty()) {
            sendFail(src, Component.empty()
                    .append(grad("&cThat Pokémon is not in set "))
                    .append(grad(setConfig.name))
                    .append(grad("&7 (&fID: " + setId + "&7)")));
            return 0;
        }

        // Both an omitted argument and "none" (any case) become "", so the capture is stored with
        // an empty form and palette rather than null or "none".
        String form = normalizeOptional(argForm);
        String palette = normalizeOptional(argPalette);

        PlayerData pd = JsonUtil.loadPlayerData(target);
        // computeIfAbsent stores the new SetProgress in the map, so the save below persists it
        // even for a set the player had never started.
        PlayerData.SetProgress prog = pd.getSetsProgress().computeIfAbsent(setId, k -> new PlayerData.SetProgress());

        // The config entry's name is passed instead of the typed argument, so "PIKACHU" is stored
        // with the config's spelling.
        SetEntryMatcher.markCaptured(prog, match.get(), match.get().name, form, palette);

        JsonUtil.savePlayerData(target, pd);

        sendOk(src, Component.empty()
                .append(grad("&aAdded &f"))
                .append(Component.literal(match.get().name))
                .append(formSuffix(form))
                .append(paletteSuffix(palette))
                .append(grad("&a to "))
                .append(playerComp(target))
                .append(grad("&a for set "))
                .append(grad(setConfig.name))
                .append(grad("&7 (&fID: " + setId + "&7)")));
        return 1;
    }

    /**
     * Undoes a capture. It finds the entry as executeAdd does, but fails instead of creating
     * progress when the player has none for the set. It clears both capture records and then
     * clears the completed flag.
     */
    private static int executeRemove(CommandContext<CommandSourceStack> ctx, boolean hasForm, boolean hasPalette) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        String setId = StringArgumentType.getString(ctx, "setId");
        String argName = StringArgumentType.getString(ctx, "pokemon");
        String argForm = hasForm ? StringArgumentType.getString(ctx, "form") : null;
        String argPalette = hasPalette ? StringArgumentType.getString(ctx, "palette") : null;

        SetConfig setConfig = getSetOrFail(src, setId);
        if (setConfig == null) return 0;

        var match = findEntry(setConfig, argName, argForm, argPalette);
        if (match.isEmpty()) {
            sendFail(src, Component.empty()
                    .append(grad("&cThat Pokémon is not in set "))
                    .append(grad(setConfig.name))
                    .append(grad("&7 (&fID: " + setId + "&7)")));
            return 0;
        }

        String form = normalizeOptional(argForm);
        String palette = normalizeOptional(argPalette);

        PlayerData pd = JsonUtil.loadPlayerData(target);
        // A plain get is used so that a failed remove on an untouched set leaves no empty progress
        // behind.
        PlayerData.SetProgress prog = pd.getSetsProgress().get(setId);
        if (prog == null) {
            sendFail(src, grad("&cPlayer has no progress for that set."));
            return 0;
        }

        // Remove both the entry-id record and the name/form/palette record
        boolean removed = prog.removeCapturedEntry(match.get().id);
        // |= evaluates both removals, so neither record survives when only one matches. The list
        // removal depends on PokemonCapture equality with the normalized form and palette and the
        // entry's aura. A capture stored with different form text than the one typed now is
        // therefore only cleared through the entry-id record.
        removed |= prog.getCapturedPokemon().remove(
                new PlayerData.SetProgress.PokemonCapture(match.get().name, form, palette, match.get().aura)
        );

        // Fails only when neither record existed; in that case nothing is saved and the flag is
        // left as it was.
        if (!removed) {
            sendFail(src, grad("&cThat entry was not captured in their set."));
            return 0;
        }

        // Cleared unconditionally: with an entry gone the set is incomplete, whatever the flag
        // said before.
        prog.setCompletedSet(false);

        JsonUtil.savePlayerData(target, pd);
        sendOk(src, Component.empty()
                .append(grad("&aRemoved &f"))
                .append(Component.literal(match.get().name))
                .append(formSuffix(form))
                .append(paletteSuffix(palette))
                .append(grad("&c from "))
                .append(playerComp(target))
                .append(grad("&c in set "))
                .append(grad(setConfig.name))
                .append(grad("&7 (&fID: " + setId + "&7)")));
        return 1;
    }

    /**
     * Leaves the player with a progress entry for the set in every case. Existing progress goes
     * through resetForRepeatableSet, and a missing one is replaced by a fresh SetProgress. It
     * reports success even when there was nothing to reset.
     */
    private static int executeReset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        String setId = StringArgumentType.getString(ctx, "setId");

        SetConfig setConfig = getSetOrFail(src, setId);
        if (setConfig == null) return 0;

        PlayerData pd = JsonUtil.loadPlayerData(target);
        PlayerData.SetProgress prog = pd.getSetsProgress().get(setId);
        if (prog != null) {
            prog.resetForRepeatableSet();
        } else {
            pd.getSetsProgress().put(setId, new PlayerData.SetProgress());
        }
        JsonUtil.savePlayerData(target, pd);

        sendOk(src, Component.empty()
                .append(grad("&aReset set "))
                .append(grad(setConfig.name))
                .append(grad("&7 (&fID: " + setId + "&7) for "))
                .append(playerComp(target)));
        return 1;
    }

    /**
     * Read-only progress report; it never saves. prog is null when the player has never touched
     * the set, and is passed to capturedCount as is.
     */
    private static int executeView(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        String setId = StringArgumentType.getString(ctx, "setId");

        SetConfig setConfig = getSetOrFail(src, setId);
        if (setConfig == null) return 0;

        PlayerData pd = JsonUtil.loadPlayerData(target);
        PlayerData.SetProgress prog = pd.getSetsProgress().get(setId);

        int total = setConfig.pokemon.size();
        // The count comes from SetEntryMatcher against the configured entries, so it can differ
        // from the number of raw capture lines listed below.
        int captured = SetEntryMatcher.capturedCount(prog, setConfig.pokemon);
        // The zero check keeps an empty set at 0 instead of NaN. Example: 3 captured of 8 gives
        // 37.5, printed as "37.5". Locale.ROOT keeps the decimal point a dot whatever the server
        // locale is.
        double percent = total == 0 ? 0 : (captured * 100.0) / total;

        // Header with gradient
        sendInfo(src, Component.empty().append(grad("&#8dd4e3:#3bd6c6:b=== Set Progress ===")));
        sendInfo(src, Component.empty()
                .append(grad("&bSet: "))
                .append(grad(setConfig.name))
                .append(grad("&7 (&fID: " + setId + "&7)")));
        sendInfo(src, Component.empty()
                .append(grad("&bPlayer: &f"))
                .append(playerComp(target)));
        sendInfo(src, grad("&bCaptured: &f" + captured + "&7/&f" + total));
        sendInfo(src, grad("&bCompletion: &f" + String.format(Locale.ROOT, "%.1f", percent) + "%"));

        // Lists the stored capture records exactly as saved, including ones that no longer match
        // any configured entry.
        if (prog != null && !prog.getCapturedPokemon().isEmpty()) {
            sendInfo(src, grad("&7--- Captured Pokémon ---"));
            for (PlayerData.SetProgress.PokemonCapture cap : prog.getCapturedPokemon()) {
                sendInfo(src, Component.empty()
                        .append(Component.literal("- " + cap.getName()))
                        .append(formSuffix(cap.getForm()))
                        .append(paletteSuffix(cap.getPalette())));
            }
        } else {
            sendInfo(src, grad("&7No Pokémon captured yet."));
        }
        return 1;
    }

    /**
     * Force-completes a set. It clears the completed flag, marks every configured entry as
     * captured using the entry's own form and palette, saves, and then hands the player to
     * RewardHandler.handleSetCompletion. Entries already captured are passed to markCaptured
     * again.
     */
    private static int executeComplete(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        String setId = StringArgumentType.getString(ctx, "setId");

        SetConfig setConfig = getSetOrFail(src, setId);
        if (setConfig == null) return 0;

        PlayerData pd = JsonUtil.loadPlayerData(target);
        PlayerData.SetProgress prog = pd.getSetsProgress().computeIfAbsent(setId, k -> new PlayerData.SetProgress());
        // Cleared before marking, so the progress reaches the completion handler as not completed,
        // whatever state it had before.
        prog.setCompletedSet(false);

        // Mark all as captured
        for (PokemonEntry entry : setConfig.pokemon) {
            SetEntryMatcher.markCaptured(prog, entry, entry.name, entry.form, entry.palette);
        }
        // The save comes before the reward call. Any later change the handler makes to pd or prog
        // is not saved by this method.
        JsonUtil.savePlayerData(target, pd);

        RewardHandler.handleSetCompletion(target, pd, setId, prog, setConfig);

        sendOk(src, Component.empty()
                .append(grad("&aForce-completed set "))
                .append(grad(setConfig.name))
                .append(grad("&7 (&fID: " + setId + "&7) for "))
                .append(playerComp(target)));
        return 1;
    }

    /**
     * Removes the player's progress for every set at once. It needs no set config, so it works
     * even when sets are not loaded.
     */
    private static int executePurge(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");

        PlayerData pd = JsonUtil.loadPlayerData(target);
        pd.getSetsProgress().clear();
        JsonUtil.savePlayerData(target, pd);

        sendOk(src, Component.empty()
                .append(grad("&aPurged all set progress for "))
                .append(playerComp(target)));
        return 1;
    }

    /**
     * Prints every configured set's display name and id. An empty config is reported as
     * information and still returns 1.
     */
    private static int executeList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        if (setsNotLoaded(src)) return 0;
        var all = PixelLoot.getSets().pixelLootSetsConfig.sets;
        if (all.isEmpty()) {
            sendInfo(src, grad("&7No sets configured."));
            return 1;
        }

        sendInfo(src, grad("&#8dd4e3:#3bd6c6:bAvailable Sets (&f" + all.size() + "&b):"));
        // Sorted by set id so the output order does not depend on the map's own iteration order.
        for (var e : all.entrySet().stream().sorted(Map.Entry.comparingByKey()).collect(Collectors.toList())) {
            sendInfo(src, Component.empty()
                    .append(grad("&7- "))
                    .append(grad(e.getValue().name))
                    .append(grad(" &7(&f" + e.getKey() + "&7)")));
        }
        return 1;
    }

    /**
     * Reports completed-set counts only for players currently online, loading each one's data from
     * JsonUtil on every call.
     */
    private static int executeStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        List<ServerPlayer> players = src.getServer().getPlayerList().getPlayers();
        if (setsNotLoaded(src)) return 0;

        int totalSets = PixelLoot.getSets().pixelLootSetsConfig.sets.size();
        sendInfo(src, grad("&#8dd4e3:#3bd6c6:bSet Status"));
        for (ServerPlayer p : players) {
            PlayerData pd = JsonUtil.loadPlayerData(p);
            // Counts every stored progress entry whose completed flag is set, including ids that
            // are no longer in the config, so the count is not checked against totalSets.
            long done = pd.getSetsProgress().values().stream().filter(PlayerData.SetProgress::isCompletedSet).count();
            sendInfo(src, Component.empty()
                    .append(playerComp(p))
                    .append(grad("&7: &f" + done + "&7/&f" + totalSets + " &7sets complete")));
        }
        return 1;
    }

    /**
     * Diagnostic summary. Every config check is null-guarded, so it still runs when sets or other
     * configs failed to load, and it always returns 1.
     */
    private static int executeHealth(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        int onlinePlayers = src.getServer().getPlayerList().getPlayers().size();

        List<String> loaded = new ArrayList<>();

        // Basic configs
        if (PixelLoot.getInstance().lang != null) loaded.add("lang");
        if (PixelLoot.getInstance().sets != null) loaded.add("sets");
        if (PixelLoot.getInstance().gui != null) loaded.add("gui");

        // Event configs
        if (PixelLoot.getInstance().killEventConfig != null) loaded.add("killEvent");
        if (PixelLoot.getInstance().captureEventConfig != null) loaded.add("captureEvent");
        if (PixelLoot.getInstance().trainerEventConfig != null) loaded.add("trainerEvent");
        if (PixelLoot.getInstance().legendaryCaptureEventConfig != null) loaded.add("legendaryEvent");
        if (PixelLoot.getInstance().shinyCaptureEventConfig != null) loaded.add("shinyEvent");
        if (PixelLoot.getInstance().raidWinEventConfig != null) loaded.add("raidEvent");
        if (PixelLoot.getInstance().bossEventConfig != null) loaded.add("bossEvent");

        Runtime rt = Runtime.getRuntime();
        // Integer division truncates to whole MB; for example 1,610,612,736 bytes gives 1536. The
        // free value is free space within the current heap total, not within max.
        long totalMB = rt.totalMemory() / 1024 / 1024;
        long freeMB = rt.freeMemory() / 1024 / 1024;
        long maxMB = rt.maxMemory() / 1024 / 1024;

        // Both the sets manager and its config are checked, so a missing config yields 0 instead
        // of an exception.
        int totalSets = PixelLoot.getSets() != null && PixelLoot.getSets().pixelLootSetsConfig != null
                ? PixelLoot.getSets().pixelLootSetsConfig.sets.size() : 0;

        sendInfo(src, grad("&#8dd4e3:#3bd6c6:bPixelLoot Health Check"));
        sendInfo(src, grad("&bMod: &fpixelloot"));
        sendInfo(src, grad("&bOnline players: &f" + onlinePlayers));
        sendInfo(src, grad("&bJVM Memory (MB): &ftotal=" + totalMB + " &7free=" + freeMB + " &7max=" + maxMB));
        // When no config is loaded, String.join yields an empty list after the label.
        sendInfo(src, grad("&bLoaded configs: &f" + String.join(", ", loaded)));
        sendInfo(src, grad("&bTotal sets: &f" + totalSets));
        return 1;
    }

    // ===== Helpers =====

    private static SetConfig getSetOrFail(CommandSourceStack src, String setId) {
        // Returns null after sending its own message. Callers must then return 0 without sending a
        // second one.
        if (setsNotLoaded(src)) return null;
        SetConfig sc = PixelLoot.getSets().pixelLootSetsConfig.sets.get(setId);
        if (sc == null) {
            sendFail(src, grad("&cInvalid set ID: &f" + setId));
            return null;
        }
        return sc;
    }

    /**
     * Sends "Sets config not loaded." when sets.yml is not loaded, so the caller only returns.
     */
    private static boolean setsNotLoaded(CommandSourceStack src) {
        // Both the sets manager and its parsed config must be non-null before any handler may read
        // pixelLootSetsConfig.sets.
        if (PixelLoot.getSets() != null && PixelLoot.getSets().pixelLootSetsConfig != null) return false;
        sendFail(src, grad("&cSets config not loaded."));
        return true;
    }

    /**
     * Finds the first configured entry, in list order, whose name equals the argument ignoring
     * case. A given form or palette must equal the entry's value ignoring case, and "none" matches
     * only entries whose value is "none". Each entry's form and palette must be non-null, since
     * equalsIgnoreCase is called on them.
     */
    private static Optional<PokemonEntry> findEntry(SetConfig set, String name, String form, String palette) {
        return set.pokemon.stream().filter(e -> {
            if (!e.name.equalsIgnoreCase(name)) return false;
            boolean formOk = (form == null || form.equalsIgnoreCase("none"))
                    ? e.form.equalsIgnoreCase("none") : e.form.equalsIgnoreCase(form);
            boolean palOk = (palette == null || palette.equalsIgnoreCase("none"))
                    ? e.palette.equalsIgnoreCase("none") : e.palette.equalsIgnoreCase(palette);
            // An omitted form/palette argument matches any entry
            if (form == null) formOk = true;
            if (palette == null) palOk = true;
            return formOk && palOk;
        }).findFirst();
    }

    /**
     * Maps null and "none" (any case) to "", so stored and displayed values never use the literal
     * "none".
     */
    private static String normalizeOptional(String s) {
        if (s == null) return "";
        return s.equalsIgnoreCase("none") ? "" : s;
    }

    /**
     * A blank form, such as a normalized "", adds nothing, so messages show "(form=...)" only for
     * real forms.
     */
    private static Component formSuffix(String form) {
        if (form == null || form.isBlank()) return Component.empty();
        return Component.empty().append(grad(" &7(form=&f" + form + "&7)"));
    }

    private static Component paletteSuffix(String palette) {
        if (palette == null || palette.isBlank()) return Component.empty();
        return Component.empty().append(grad(" &7(palette=&f" + palette + "&7)"));
    }

    /**
     * Built as a literal, so & characters in a player name are not read as color codes.
     */
    private static Component playerComp(ServerPlayer p) {
        return Component.literal(p.getName().getString());
    }

    /**
     * Passing true also lets vanilla broadcast the message to other operators as admin feedback,
     * subject to the server's feedback gamerules.
     */
    private static void sendOk(CommandSourceStack src, Component msg) {
        src.sendSuccess(() -> msg, true);
    }

    /**
     * Passing false shows the line only to the command source, which suits multi-line reports.
     */
    private static void sendInfo(CommandSourceStack src, Component msg) {
        src.sendSuccess(() -> msg, false);
    }

    /**
     * Failure text goes only to the source, with vanilla failure styling.
     */
    private static void sendFail(CommandSourceStack src, Component msg) {
        src.sendFailure(msg);
    }

    // Gradient helper
    private static Component grad(String str) {
        // All &-coded and gradient-header strings go through ColorTranslator. Set display names
        // from the config are also passed through it, so they can carry color codes, while Pokémon
        // and player names use Component.literal.
        return ColorTranslator.translateToComponent(str);
    }

    // Permission check
    private static boolean hasPermission(CommandSourceStack src) {
        // if a ServerPlayer is invoking, consult the registered node (defaults to op)
        try {
            // getPlayerOrException throws CommandSyntaxException for non-player sources such as
            // the console or command blocks, which the outer catch sends to the level-4 check.
            ServerPlayer player = src.getPlayerOrException();
            try {
                // Asks the active permission handler for the node; a handler that falls back to
                // defaults uses the node's level-4 resolver.
                return PermissionAPI.getPermission(player, PIXELLOOT_ADMIN);
            } catch (UnregisteredPermissionException e) {
                // Node not registered -> fall back to vanilla op level
                return src.hasPermission(4);
            }
        } catch (CommandSyntaxException e) {
            // Non-player source -> vanilla op level check
            return src.hasPermission(4);
        }
    }
}
