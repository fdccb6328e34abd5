// Stand-in for the game's BaseContainerBlockEntity: a block entity that holds items.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items;

    /**
     * The size argument is not in the game's constructor; there, each subclass keeps its own item
     * list.
     */
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState, int size) {
        super(type, pos, blockState);
        this.items = new SimpleContainer(size) {
            @Override
            public void setChanged() {
                BaseContainerBlockEntity.this.setChanged();
            }
        };
    }

    @Override public int getContainerSize() { return items.getContainerSize(); }
    @Override public boolean isEmpty() { return items.isEmpty(); }
    @Override public ItemStack getItem(int slot) { return items.getItem(slot); }
    @Override public ItemStack removeItem(int slot, int amount) { return items.removeItem(slot, amount); }
    @Override public void setItem(int slot, ItemStack stack) { items.setItem(slot, stack); }
}
