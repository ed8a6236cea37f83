// Stand-in for Minecraft's packet that sets one slot of a client's open container (-1: the cursor).
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
}
