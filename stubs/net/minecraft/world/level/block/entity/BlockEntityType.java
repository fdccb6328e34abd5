// Stand-in for the game's BlockEntityType: makes the block entity of its kind.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<HopperBlockEntity> HOPPER = new BlockEntityType<>(HopperBlockEntity::new);
    public static final BlockEntityType<ChestBlockEntity> CHEST = new BlockEntityType<>(ChestBlockEntity::new);

    private final BlockEntitySupplier<? extends T> factory;

    /**
     * Takes only the factory; the game's type also holds the set of blocks it is valid for.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory) {
        this.factory = factory;
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
