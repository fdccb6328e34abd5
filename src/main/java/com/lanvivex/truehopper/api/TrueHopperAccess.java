/*
 * Lets hopper containers and menus expose per-slot disabled flags and single-item filters through
 * one shared contract.
 */
package com.lanvivex.truehopper.api;

import net.minecraft.world.item.ItemStack;

public interface TrueHopperAccess {
    boolean truehopper$isSlotDisabled(int slot);
    void truehopper$setSlotDisabled(int slot, boolean disabled);
    ItemStack truehopper$getFilter(int slot);
    void truehopper$setFilter(int slot, ItemStack filter);
    boolean truehopper$hasFilter(int slot);
}
