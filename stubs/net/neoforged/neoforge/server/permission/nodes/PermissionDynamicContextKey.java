// Stand-in for NeoForge's key of extra context a permission check may take.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionDynamicContextKey<T>(String name) {
}
