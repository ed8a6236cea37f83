// Stand-in for NeoForge's permission gathering: mods add their nodes here before any check.
package net.neoforged.neoforge.server.permission.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/**
 * Only the node-gathering event exists here, whereas NeoForge also has one for choosing the
 * permission handler.
 */
public abstract class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        public void addNodes(PermissionNode<?>... added) {
            nodes.addAll(List.of(added));
        }

        public Collection<PermissionNode<?>> getNodes() {
            return nodes;
        }
    }
}
