/*
 * Limits what may be placed into a hopper slot. When the slot's index is marked disabled, only an
 * item matching that slot's filter is accepted, and a disabled slot with no filter accepts
 * nothing.
 */
package com.lanvivex.truehopper.inventory;

import com.lanvivex.truehopper.api.TrueHopperAccess;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class HopperDisabledSlot extends Slot {
    private final TrueHopperAccess access;

    public HopperDisabledSlot(Container container, int slot, int x, int y, TrueHopperAccess access) {
        super(container, slot, x, y);
        this.access = access;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        int index = this.getContainerSlot();
        if (access != null && access.truehopper$isSlotDisabled(index)) {
            if (access.truehopper$hasFilter(index)) {
                return ItemStack.isSameItemSameComponents(stack, access.truehopper$getFilter(index));
            }
            return false;
        }
        
        // Reached when no access object was given or it reports the slot as enabled; a disabled
        // flag on the container itself then applies the same filter rule.
        if (this.container instanceof TrueHopperAccess hopperAccess && hopperAccess.truehopper$isSlotDisabled(index)) {
             if (hopperAccess.truehopper$hasFilter(index)) {
                return ItemStack.isSameItemSameComponents(stack, hopperAccess.truehopper$getFilter(index));
             }
             return false;
        }

        return super.mayPlace(stack);
    }
}
