// Stand-in for Minecraft's outgoing chat message; a disguised one is plain unsigned text.
package net.minecraft.network.chat;

import net.minecraft.server.level.ServerPlayer;

public interface OutgoingChatMessage {
    void sendToPlayer(ServerPlayer player, boolean filtered, ChatType.Bound chatType);

    record Disguised(Component content) implements OutgoingChatMessage {
        @Override
        public void sendToPlayer(ServerPlayer player, boolean filtered, ChatType.Bound chatType) {
            player.sendSystemMessage(Component.literal("<" + chatType.name().getString() + "> ").append(content));
        }
    }
}
