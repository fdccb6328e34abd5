// Stand-in for the game's HopperMenu: five hopper slots over the player's inventory. The mod's
// mixin adds the syncing and replaces quickMoveStack from its first line.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The constructor neither checks the container's size nor opens it for the player, both of which
 * the game's HopperMenu does.
 */
public class HopperMenu extends AbstractContainerMenu {
    public static final int CONTAINER_SIZE = 5;
    private final Container hopper;

    public HopperMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(CONTAINER_SIZE));
    }

    public HopperMenu(int containerId, Inventory playerInventory, Container container) {
        super(MenuType.HOPPER, containerId);
        this.hopper = container;
        for (int i = 0; i < CONTAINER_SIZE; i++) {
            this.addSlot(new Slot(container, i, 44 + i * 18, 20));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, row * 18 + 51));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 109));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // This always returns an empty stack and moves nothing, where the game's version moves the
        // clicked stack between hopper and player slots.
        return ItemStack.EMPTY;
    }
}
