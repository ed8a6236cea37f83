// Stand-in for Minecraft's player: profile, inventory, the open menu and messages to the player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    public AbstractContainerMenu containerMenu;
    public Component containerTitle;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private int containerCounter;

    protected Player(Level level, GameProfile gameProfile) {
        super(gameProfile.getName(), gameProfile.getId(), level);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Closes the open menu first, as the game does, then opens the provider's menu.
     */
    public void openMenu(MenuProvider provider) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, inventory, this);
        containerTitle = provider.getDisplayName();
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // This leaves no menu open (null); in Minecraft containerMenu falls back to the player's
        // inventory menu and is never null.
        containerMenu = null;
        containerTitle = null;
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);
}
