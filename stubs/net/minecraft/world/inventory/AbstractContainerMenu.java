// Stand-in for Minecraft's container menu: its slots, the cursor stack and a plain pick-up/put-down click.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public void broadcastChanges() {
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        // Always false, so nothing moves; Minecraft's version merges into and fills the slot
        // range.
        return false;
    }

    public void removed(Player player) {
    }

    /**
     * A plain click swaps the cursor stack with the slot's stack, where the slot allows it.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Other click types, the right button and merging equal stacks are not handled here,
        // unlike Minecraft's menu.
        if (clickType != ClickType.PICKUP || slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        boolean allowed = carried.isEmpty() ? !inSlot.isEmpty() && slot.mayPickup(player) : slot.mayPlace(carried);
        if (!allowed) return;
        slot.set(carried);
        carried = inSlot;
        if (!inSlot.isEmpty()) slot.onTake(player, inSlot);
    }
}
