// Stand-in for Minecraft's item registry: the item ids that the default configs use; any other id is air.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Only these ids resolve; any other id, even one Minecraft registers, gives air here.
     */
    public static final ItemRegistry ITEM = new ItemRegistry(
            "minecraft:air", "minecraft:barrier", "minecraft:diamond", "minecraft:paper",
            "minecraft:green_stained_glass", "minecraft:green_stained_glass_pane",
            "pixelmon:pixelmon_sprite", "pixelmon:trade_holder_left", "pixelmon:trade_holder_right",
            "pixelmon:eject_button", "pixelmon:fossil_machine_display");

    private BuiltInRegistries() {
    }

    public static final class ItemRegistry {
        private final Map<ResourceLocation, Item> items = new LinkedHashMap<>();

        ItemRegistry(String... ids) {
            for (String id : ids) {
                items.put(ResourceLocation.parse(id), new Item(ResourceLocation.parse(id)));
            }
        }

        public Item get(ResourceLocation id) {
            Item item = items.get(id);
            return item != null ? item : items.get(ResourceLocation.parse("air"));
        }
    }
}
