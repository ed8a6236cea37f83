// Stand-in for Minecraft's entity: a name, a UUID and the world it is in.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Entity {
    private final String name;
    private final UUID uuid;
    private final Level level;

    public Entity(String name, UUID uuid, Level level) {
        this.name = name;
        this.uuid = uuid;
        this.level = level;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }
}
