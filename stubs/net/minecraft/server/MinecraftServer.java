// Stand-in for the Minecraft server: its world, players, commands and console output.
package net.minecraft.server;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer implements CommandSource {
    private final Level overworld = new Level(false);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    public Level overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /**
     * The console's source: permission level 4.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, null, 4);
    }

    @Override
    public void sendSystemMessage(Component message) {
        print("[console] " + message.getString());
    }

    /**
     * Every line the server shows (console feedback, what players receive) goes to standard output.
     */
    public void print(String line) {
        System.out.println(line);
    }
}
