/*
 * Declares two boolean permission nodes in the "pixelloot" namespace and registers them with
 * NeoForge when the server gathers permission nodes. The default resolver of each node returns
 * false for every player, so neither node is held unless a permission handler grants it. The
 * class-level subscriber annotation is what lets the event bus find the static handler below.
 */
package me.spin.pixelloot.perms;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

@EventBusSubscriber(modid = "pixelloot")
public final class ModPermissions {

    /**
     * Only holds constants, so it is never instantiated.
     */
    private ModPermissions() {
    }

    // pixelloot.sets.use
    public static final PermissionNode<Boolean> PIXELLOOT_SETS_USE =
            new PermissionNode<>(
                    ResourceLocation.fromNamespaceAndPath("pixelloot", "sets.use"),
                    PermissionTypes.BOOLEAN,
                    (player, uuid, ctx) -> false
            );

    // pixelloot.admin
    public static final PermissionNode<Boolean> PIXELLOOT_ADMIN =
            new PermissionNode<>(
                    ResourceLocation.fromNamespaceAndPath("pixelloot", "admin"),
                    PermissionTypes.BOOLEAN,
                    (player, uuid, ctx) -> false
            );

    @SubscribeEvent
    public static void onGatherPermissionNodes(PermissionGatherEvent.Nodes event) {
        // Both nodes are registered in this one event; any new node constant needs its own
        // addNodes call here as well.
        event.addNodes(PIXELLOOT_SETS_USE);
        event.addNodes(PIXELLOOT_ADMIN);
    }
}
