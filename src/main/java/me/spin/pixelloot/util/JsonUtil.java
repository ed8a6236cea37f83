/*
 * Reads and writes one pretty-printed JSON PlayerData record per player, stored as <uuid>.json
 * under config/pixelloot/players. Separate save and load pairs serve Minecraft ServerPlayer and
 * Bukkit Player objects. Both savers stamp the player's current name and UUID onto the record
 * before writing, and both loaders create and save a fresh record when a player has no file yet.
 * The UUID-based pair needs no player object and neither creates nor stamps anything. Every method
 * catches all exceptions and only prints them, so callers get no signal when a save fails.
 */
package me.spin.pixelloot.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.bukkit.entity.Player;

public class JsonUtil {
    /**
     * Shared Gson instance that writes indented JSON.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * This path is relative, so the files land under the directory the server process was started
     * in.
     */
    private static final String PLAYERS_DIR = "config/pixelloot/players";
    
    public static void savePlayerData(ServerPlayer player, PlayerData data) {
        try {
            UUID playerId = player.getUUID();
            File file = new File(PLAYERS_DIR, playerId + ".json");
            // Creates the players directory on first save; the return value is ignored, and a
            // directory that could not be made surfaces as a caught exception from FileWriter
            // below.
            file.getParentFile().mkdirs();
            
            // Name and UUID are refreshed on every save, so a renamed player's file picks up the
            // new name.
            data.setPlayerName(player.getName().getString());
            data.setPlayerUUID(playerId.toString());
            
            // FileWriter truncates the file and rewrites all of it each time.
            try (FileWriter writer = new FileWriter(file)) {
                gson.toJson(data, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static PlayerData loadPlayerData(ServerPlayer player) {
        try {
            UUID playerId = player.getUUID();
            File file = new File(PLAYERS_DIR, playerId + ".json");
            
            if (!file.exists()) {
                // When no file exists, the new record is written at once, so the next load reads
                // it from disk.
                PlayerData newData = new PlayerData(player.getName().getString(), playerId.toString());
                savePlayerData(player, newData);
                return newData;
            }
            
            try (FileReader reader = new FileReader(file)) {
                return gson.fromJson(reader, PlayerData.class);
            }
        } catch (Exception e) {
            // An unreadable file gives null, not a blank record that a later save would write over it.
            e.printStackTrace();
            return null;
        }
    }

    public static void saveBukkitPlayerData(Player player, PlayerData data) {
        try {
            UUID playerId = player.getUniqueId();
            File file = new File(PLAYERS_DIR, playerId + ".json");
            file.getParentFile().mkdirs();
            
            // Stamps the record the same way as savePlayerData, using Bukkit's getName and
            // getUniqueId in place of the Minecraft accessors.
            data.setPlayerName(player.getName());
            data.setPlayerUUID(playerId.toString());
            
            try (FileWriter writer = new FileWriter(file)) {
                gson.toJson(data, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PlayerData loadBukkitPlayerData(Player player) {
        try {
            UUID playerId = player.getUniqueId();
            File file = new File(PLAYERS_DIR, playerId + ".json");
            
            if (!file.exists()) {
                PlayerData newData = new PlayerData(player.getName(), playerId.toString());
                saveBukkitPlayerData(player, newData);
                return newData;
            }
            
            try (FileReader reader = new FileReader(file)) {
                return gson.fromJson(reader, PlayerData.class);
            }
        } catch (Exception e) {
            // An unreadable file gives null, not a blank record that a later save would write over it.
            e.printStackTrace();
            return null;
        }
    }

    public static PlayerData loadPlayerData(UUID playerId) {
        try {
            File file = new File(PLAYERS_DIR, playerId + ".json");
            
            if (!file.exists()) {
                // Unlike the player-based loaders, a missing file gives null here and nothing is
                // created, so callers must handle an unknown UUID.
                return null;
            }
            
            try (FileReader reader = new FileReader(file)) {
                return gson.fromJson(reader, PlayerData.class);
            }
        } catch (Exception e) {
            // Read or parse errors also give null, so a null result cannot tell a missing file
            // from a broken one.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the record as given, without setting name or UUID, so the file stores whatever the
     * caller's object holds.
     */
    public static void saveGuildPlayerData(UUID playerId, PlayerData data) {
        try {
            File file = new File(PLAYERS_DIR, playerId + ".json");
            file.getParentFile().mkdirs();
            
            try (FileWriter writer = new FileWriter(file)) {
                gson.toJson(data, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
