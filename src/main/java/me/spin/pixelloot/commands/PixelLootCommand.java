/*
 * Sends a fixed aqua text to the given player alone. The text is wrapped as a disguised outgoing
 * chat message, bound to the chat type with the sender's name, and sent only to that player.
 */
package me.spin.pixelloot.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.server.level.ServerPlayer;

public class PixelLootCommand {

    public void run(ServerPlayer sender) {
        Component messageComponent = Component.literal(ChatFormatting.AQUA + "Pixelloot main command!");
    
        ChatType.Bound chatBound = ChatType
                .bind(ChatType.CHAT, sender);
    
        OutgoingChatMessage outgoingMessage = new OutgoingChatMessage.Disguised(messageComponent);
    
        // send it to the sender only
        outgoingMessage.sendToPlayer(sender, false, chatBound);
    }

}
