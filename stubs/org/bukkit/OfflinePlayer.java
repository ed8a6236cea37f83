// Stand-in for Bukkit's player that may be offline: its UUID, name and whether it is online.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
