// Stand-in for Minecraft's item data component type, identified by name.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
