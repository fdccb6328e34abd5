// Stand-in for NeoForge's IItemHandler: the members that the mod and ItemHandlerHelper call.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    /** Returns what is left over; with simulate, nothing changes. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Returns what is taken, at most amount; with simulate, nothing changes. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
