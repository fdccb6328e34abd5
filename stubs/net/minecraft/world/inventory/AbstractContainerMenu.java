// Stand-in for the game's AbstractContainerMenu: slots, data slots, the carried item, the plain
// click, the game's rules for moving a stack into a range of slots, and syncing to the client
// through a ContainerSynchronizer.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private record DataSlot(ContainerData data, int index) {}

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSlots.add(new DataSlot(data, i));
            remoteDataSlots.add(0);
        }
    }

    public Slot getSlot(int slotId) {
        return slots.get(slotId);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** On the client: a slot's contents as the server sent them. */
    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
    }

    /** On the client: a data slot's value as the server sent it. */
    public void setData(int id, int value) {
        DataSlot slot = dataSlots.get(id);
        slot.data().set(slot.index(), value);
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    /** Sends every slot and data slot to the client. */
    public void sendAllDataToRemote() {
        sync(true);
    }

    /** Sends the slots and data slots that changed since they were last sent. */
    public void broadcastChanges() {
        sync(false);
    }

    private void sync(boolean all) {
        if (synchronizer == null) {
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (all || !ItemStack.matches(remoteSlots.get(i), current)) {
                remoteSlots.set(i, current.copy());
                synchronizer.sendSlotChange(this, i, current.copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int current = dataSlots.get(i).data().get(dataSlots.get(i).index());
            if (all || remoteDataSlots.get(i) != current) {
                remoteDataSlots.set(i, current);
                synchronizer.sendDataChange(this, i, current);
            }
        }
    }

    /**
     * The plain click: an empty cursor picks up the slot's stack (half of it with the right
     * button); a carried stack goes into an empty or matching slot that may take it (one item
     * with the right button).
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        Slot slot = getSlot(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty()) {
                carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            }
        } else if (slot.mayPlace(carried) && (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried))) {
            int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
            if (inSlot.isEmpty()) {
                slot.setByPlayer(carried.split(amount));
            } else if (amount > 0) {
                inSlot.grow(amount);
                carried.shrink(amount);
                slot.setChanged();
            }
        }
    }

    /**
     * Moves the stack into slots start to end (exclusive), backwards when reverse: first onto
     * stacks of the same item, then into the first empty slot that may take it. True when
     * anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int n = 0; n < end - start && stack.isStackable() && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            ItemStack inSlot = slot.getItem();
            int room = slot.getMaxStackSize(stack) - inSlot.getCount();
            if (!inSlot.isEmpty() && ItemStack.isSameItemSameComponents(stack, inSlot) && room > 0) {
                int amount = Math.min(room, stack.getCount());
                inSlot.grow(amount);
                stack.shrink(amount);
                slot.setChanged();
                moved = true;
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
                return true;
            }
        }
        return moved;
    }
}
