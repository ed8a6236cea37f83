// Stand-in for Bukkit's player, as a hybrid server exposes it: its UUID and name.
package org.bukkit.entity;

import java.util.UUID;

public interface Player {
    UUID getUniqueId();

    String getName();
}
