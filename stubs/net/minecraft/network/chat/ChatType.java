// Stand-in for Minecraft's chat types: how a chat message is framed, bound to the sender's name.
package net.minecraft.network.chat;

import net.minecraft.world.entity.Entity;

public record ChatType(String name) {
    public static final ChatType CHAT = new ChatType("chat");

    public static Bound bind(ChatType chatType, Entity sender) {
        return new Bound(chatType, sender.getName());
    }

    public record Bound(ChatType chatType, Component name) {
    }
}
