/*
 * Extends the vanilla hopper menu with per-slot disabled flags and filters. The constructor hook
 * records the player, appends data slots that mirror the disabled flags, and wraps each hopper
 * slot so that placement follows those flags. Flag and filter reads and writes go to the hopper
 * container when it implements the access contract, and otherwise to the menu's own copies. When
 * the player is a server player, full syncs and per-tick change syncs send filter payloads to
 * them. Shift-clicks are reimplemented so they respect disabled slots.
 */
package com.lanvivex.truehopper.mixin;

import com.lanvivex.truehopper.api.TrueHopperAccess;
import com.lanvivex.truehopper.inventory.HopperDisabledSlot;
import com.lanvivex.truehopper.network.SetFilterPayload;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(HopperMenu.class)
public abstract class HopperMenuMixin extends AbstractContainerMenu implements TrueHopperAccess {
    @Shadow @Final private Container hopper;

    /**
     * Holds one value per hopper slot, where 1 means disabled. It is registered as data slots, so
     * vanilla menu syncing carries the flags.
     */
    @Unique
    private ContainerData truehopper$containerData;
    /**
     * Menu-local filters, used only when the hopper does not implement the access contract; each
     * entry is EMPTY or a one-item copy.
     */
    @Unique
    private final NonNullList<ItemStack> truehopper$clientFilters = NonNullList.withSize(HopperMenu.CONTAINER_SIZE, ItemStack.EMPTY);
    /**
     * Filters last sent to the player, compared in broadcastChanges so that only changed slots are
     * resent.
     */
    @Unique
    private final NonNullList<ItemStack> truehopper$lastRemoteFilters = NonNullList.withSize(HopperMenu.CONTAINER_SIZE, ItemStack.EMPTY);
    @Unique
    private Player truehopper$player;

    protected HopperMenuMixin(MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    /**
     * Runs after the vanilla constructor, so its slots already exist and these data slots are
     * added after vanilla's own.
     */
    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/Container;)V", at = @At("RETURN"))
    private void truehopper$init(int containerId, Inventory playerInventory, Container container, CallbackInfo ci) {
        this.truehopper$player = playerInventory.player;
        if (container instanceof TrueHopperAccess access) {
            // Reads and writes pass straight through to the container, so the synced values are
            // always its current flags; setting any value other than 1 clears the flag.
            this.truehopper$containerData = new ContainerData() {
                @Override
                public int get(int index) {
                    return access.truehopper$isSlotDisabled(index) ? 1 : 0;
                }

                @Override
                public void set(int index, int value) {
                    access.truehopper$setSlotDisabled(index, value == 1);
                }

                @Override
                public int getCount() {
                    return HopperMenu.CONTAINER_SIZE;
                }
            };
        } else {
            this.truehopper$containerData = new SimpleContainerData(HopperMenu.CONTAINER_SIZE);
        }

        addDataSlots(truehopper$containerData);
    }

    @ModifyArg(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/Container;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/HopperMenu;addSlot(Lnet/minecraft/world/inventory/Slot;)Lnet/minecraft/world/inventory/Slot;"), index = 0)
    private Slot truehopper$wrapSlot(Slot slot) {
        // Only slots backed by the hopper are replaced, and player inventory slots pass through
        // unchanged. The wrapper gets this menu as its access object, so its checks use the menu's
        // fallback logic.
        if (slot.container == this.hopper) {
            return new HopperDisabledSlot(slot.container, slot.getContainerSlot(), slot.x, slot.y, this);
        }
        return slot;
    }

    @Override
    public boolean truehopper$isSlotDisabled(int slot) {
        // The hopper's own state wins. Otherwise the data slot is read, and an index outside its
        // range counts as enabled.
        if (this.hopper instanceof TrueHopperAccess access) {
            return access.truehopper$isSlotDisabled(slot);
        }
        if (this.truehopper$containerData != null && slot >= 0 && slot < this.truehopper$containerData.getCount()) {
            return this.truehopper$containerData.get(slot) == 1;
        }
        return false;
    }

    @Override
    public void truehopper$setSlotDisabled(int slot, boolean disabled) {
        // Writes to both the hopper and the data slot, so the flag is kept whichever one holds it.
        if (this.hopper instanceof TrueHopperAccess access) {
            access.truehopper$setSlotDisabled(slot, disabled);
        }
        if (this.truehopper$containerData != null && slot >= 0 && slot < this.truehopper$containerData.getCount()) {
            this.truehopper$containerData.set(slot, disabled ? 1 : 0);
        }
        // Enabling a slot also drops its menu-local filter; a filter stored on the hopper is not
        // touched here.
        if (!disabled && slot >= 0 && slot < this.truehopper$clientFilters.size()) {
            this.truehopper$clientFilters.set(slot, ItemStack.EMPTY);
        }
    }

    @Override
    public ItemStack truehopper$getFilter(int slot) {
        if (this.hopper instanceof TrueHopperAccess access) {
            return access.truehopper$getFilter(slot);
        }
        if (slot >= 0 && slot < this.truehopper$clientFilters.size()) {
            return this.truehopper$clientFilters.get(slot);
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void truehopper$setFilter(int slot, ItemStack filter) {
        if (this.hopper instanceof TrueHopperAccess access) {
            access.truehopper$setFilter(slot, filter);
        }
        if (slot >= 0 && slot < this.truehopper$clientFilters.size()) {
            // Stored as a one-item copy, so later changes to the caller's stack do not alter the
            // filter; a null or empty filter clears the slot.
            this.truehopper$clientFilters.set(slot, filter != null && !filter.isEmpty() ? filter.copyWithCount(1) : ItemStack.EMPTY);
        }
    }

    @Override
    public boolean truehopper$hasFilter(int slot) {
        return !truehopper$getFilter(slot).isEmpty();
    }

    @Override
    public void sendAllDataToRemote() {
        // After the vanilla full sync, every slot's filter is sent, empty ones included. Each sent
        // filter is also remembered, giving the client a complete picture and giving later diffs a
        // baseline.
        super.sendAllDataToRemote();
        if (this.truehopper$player instanceof ServerPlayer serverPlayer) {
            for (int i = 0; i < HopperMenu.CONTAINER_SIZE; i++) {
                ItemStack current = truehopper$getFilter(i);
                truehopper$lastRemoteFilters.set(i, current.copy());
                PacketDistributor.sendToPlayer(serverPlayer, new SetFilterPayload(i, current));
            }
        }
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (this.truehopper$player instanceof ServerPlayer serverPlayer) {
            for (int i = 0; i < HopperMenu.CONTAINER_SIZE; i++) {
                ItemStack current = truehopper$getFilter(i);
                // ItemStack.matches compares item, components and count. A changed slot is stored
                // as a copy, so later edits to the live filter are still detected.
                if (!ItemStack.matches(truehopper$lastRemoteFilters.get(i), current)) {
                    truehopper$lastRemoteFilters.set(i, current.copy());
                    PacketDistributor.sendToPlayer(serverPlayer, new SetFilterPayload(i, current));
                }
            }
        }
    }

    /**
     * Takes over shift-click completely: every path sets a return value, so the vanilla body never
     * runs. EMPTY means nothing moved, and the original copy means something did.
     */
    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void truehopper$quickMoveStack(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        ItemStack originalStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            originalStack = slotStack.copy();
            int containerSize = this.hopper.getContainerSize();
            // Indices at or past the hopper size are player inventory slots. Their items are
            // offered to the hopper one slot at a time so each slot's flag and filter can be
            // checked; with 5 hopper slots, index 7 tries slots 0 to 4 in order.
            if (index >= containerSize) {
                boolean moved = false;
                for (int i = 0; i < containerSize; i++) {
                    // A disabled slot still takes an item matching its filter, the same rule
                    // HopperDisabledSlot applies. The loop stops once the stack is used up.
                    if ((!truehopper$isSlotDisabled(i) || (truehopper$hasFilter(i) && ItemStack.isSameItemSameComponents(slotStack, truehopper$getFilter(i)))) && moveItemStackTo(slotStack, i, i + 1, false)) {
                        moved = true;
                        if (slotStack.isEmpty()) break;
                    }
                }
                if (!moved) {
                    cir.setReturnValue(ItemStack.EMPTY);
                    return;
                }
            } else if (!moveItemStackTo(slotStack, containerSize, this.slots.size(), true)) {
                cir.setReturnValue(ItemStack.EMPTY);
                return;
            }

            // An emptied slot is cleared through setByPlayer, and a partly moved one is marked
            // changed, so the container sees the update either way.
            if (slotStack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            cir.setReturnValue(originalStack);
            return;
        }
        cir.setReturnValue(ItemStack.EMPTY);
    }
}
