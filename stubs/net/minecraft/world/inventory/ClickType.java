// Stand-in for the game's ClickType: only the plain pick-up-and-place click is played here.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP
}
