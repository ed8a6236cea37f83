// Stand-in for NeoForge's permission API with its default handler: a gathered node answers from its default resolver.
package net.neoforged.neoforge.server.permission;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.exceptions.UnregisteredPermissionException;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static final Set<String> REGISTERED = new HashSet<>();

    private PermissionAPI() {
    }

    /**
     * Posts the gather event on the game bus and keeps the names of the nodes the mods added.
     */
    public static void initializePermissionAPI(IEventBus gameBus) {
        REGISTERED.clear();
        gameBus.post(new PermissionGatherEvent.Nodes()).getNodes().forEach(node -> REGISTERED.add(node.getNodeName()));
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!REGISTERED.contains(node.getNodeName())) throw new UnregisteredPermissionException(node);
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }
}
