// Stand-in for the game's MenuType: makes the client's menu of its kind.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/**
 * Types here are kept in no registry and carry no feature flags, unlike the game's.
 */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<HopperMenu> HOPPER = new MenuType<>(HopperMenu::new);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory playerInventory) {
        return constructor.create(containerId, playerInventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
