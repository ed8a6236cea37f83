// Stand-in for a player's connection: what the server sends reaches the player's client, which prints it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /**
     * Every packet this player's client received, in order.
     */
    public final List<Object> received = new ArrayList<>();
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Object packet) {
        received.add(packet);
        if (packet instanceof CustomPacketPayload payload) {
            player.server.print("[payload to " + player.getGameProfile().getName() + "] " + payload);
        }
    }
}
