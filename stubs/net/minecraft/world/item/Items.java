// Stand-in for Minecraft's item constants that the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.get(ResourceLocation.parse("air"));
    public static final Item BARRIER = BuiltInRegistries.ITEM.get(ResourceLocation.parse("barrier"));

    private Items() {
    }
}
