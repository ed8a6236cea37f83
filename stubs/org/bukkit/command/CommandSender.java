// Stand-in for Bukkit's command sender: who gets messages and holds permissions.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
