// Stand-in for Minecraft's menu types: the generic chests of 1 to 6 rows of nine.
package net.minecraft.world.inventory;

/**
 * The row count exists only in this stub; Minecraft's MenuType carries none.
 */
public record MenuType<T extends AbstractContainerMenu>(int rows) {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x1 = new MenuType<>(1);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x2 = new MenuType<>(2);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x3 = new MenuType<>(3);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x4 = new MenuType<>(4);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x5 = new MenuType<>(5);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>(6);
}
