// Stand-in for the game's HopperBlockEntity: five slots, the tick, cooldown and the transfer
// helpers that the mod's mixin calls. The game's own tryMoveItems, ejectItems and suckInItems are
// replaced by the mod from their first line, so their bodies are not rebuilt here.
package net.minecraft.world.level.block.entity;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BaseContainerBlockEntity implements Hopper, MenuProvider {
    public static final int MOVE_ITEM_SPEED = 8;
    public static final int HOPPER_CONTAINER_SIZE = 5;
    private int cooldownTime = -1;
    private long tickedGameTime;

    public HopperBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntityType.HOPPER, pos, blockState, HOPPER_CONTAINER_SIZE);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.cooldownTime = tag.getInt("TransferCooldown");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("TransferCooldown", this.cooldownTime);
    }

    /** The hopper's tick: the cooldown counts down, and at zero the hopper tries to move items. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity blockEntity) {
        blockEntity.cooldownTime--;
        blockEntity.tickedGameTime = level.getGameTime();
        if (!blockEntity.isOnCooldown()) {
            blockEntity.setCooldown(0);
            tryMoveItems(level, pos, state, blockEntity, () -> suckInItems(level, blockEntity));
        }
    }

    private static boolean tryMoveItems(Level level, BlockPos pos, BlockState state, HopperBlockEntity blockEntity, BooleanSupplier validator) {
        return false;
    }

    private static boolean ejectItems(Level level, BlockPos pos, HopperBlockEntity blockEntity) {
        return false;
    }

    public static boolean suckInItems(Level level, Hopper hopper) {
        return false;
    }

    public void setCooldown(int cooldownTime) {
        this.cooldownTime = cooldownTime;
    }

    private boolean isOnCooldown() {
        return this.cooldownTime > 0;
    }

    /** Moves what it can of the stack into the destination and returns the rest. */
    public static ItemStack addItem(Container source, Container destination, ItemStack stack, Direction direction) {
        int[] slots = destination instanceof WorldlyContainer worldly && direction != null
                ? worldly.getSlotsForFace(direction)
                : java.util.stream.IntStream.range(0, destination.getContainerSize()).toArray();
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
            stack = tryMoveInItem(source, destination, stack, slots[i], direction);
        }
        return stack;
    }

    private static ItemStack tryMoveInItem(Container source, Container destination, ItemStack stack, int slot, Direction direction) {
        if (!destination.canPlaceItem(slot, stack)
                || destination instanceof WorldlyContainer worldly && !worldly.canPlaceItemThroughFace(slot, stack, direction)) {
            return stack;
        }
        boolean wasEmpty = destination.isEmpty();
        ItemStack current = destination.getItem(slot);
        int moved;
        if (current.isEmpty()) {
            moved = stack.getCount();
            destination.setItem(slot, stack);
            stack = ItemStack.EMPTY;
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            moved = Math.max(0, Math.min(stack.getCount(), destination.getMaxStackSize(current) - current.getCount()));
            current.grow(moved);
            stack.shrink(moved);
        } else {
            return stack;
        }
        if (moved > 0) {
            // An empty hopper that is fed waits a full move before passing the items on, one tick
            // less when the feeding hopper has already ticked this game tick.
            if (wasEmpty && destination instanceof HopperBlockEntity target && target.cooldownTime <= MOVE_ITEM_SPEED) {
                boolean sourceTickedFirst = source instanceof HopperBlockEntity from && target.tickedGameTime >= from.tickedGameTime;
                target.setCooldown(MOVE_ITEM_SPEED - (sourceTickedFirst ? 1 : 0));
            }
            destination.setChanged();
        }
        return stack;
    }

    /** The container of the block entity at pos, if it has one. */
    public static Container getContainerAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof Container container ? container : null;
    }

    /** Item entities in the hopper's block and the block above it. */
    public static List<ItemEntity> getItemsAtAndAbove(Level level, Hopper hopper) {
        BlockPos pos = BlockPos.containing(hopper.getLevelX(), hopper.getLevelY(), hopper.getLevelZ());
        return level.getEntitiesOfClass(ItemEntity.class, entity -> {
            BlockPos at = BlockPos.containing(entity.getX(), entity.getY(), entity.getZ());
            return at.equals(pos) || at.equals(pos.above());
        });
    }

    @Override public double getLevelX() { return worldPosition.getX() + 0.5; }
    @Override public double getLevelY() { return worldPosition.getY() + 0.5; }
    @Override public double getLevelZ() { return worldPosition.getZ() + 0.5; }
    @Override public boolean isGridAligned() { return true; }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new HopperMenu(containerId, playerInventory, this);
    }
}
