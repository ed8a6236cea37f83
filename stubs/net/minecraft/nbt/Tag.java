// Stand-in for Minecraft's NBT tag type ids.
package net.minecraft.nbt;

public interface Tag {
    int TAG_SHORT = 2;
    int TAG_STRING = 8;
}
