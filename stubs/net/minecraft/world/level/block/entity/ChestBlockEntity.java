// Stand-in for the game's ChestBlockEntity: 27 slots and nothing else.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntityType.CHEST, pos, blockState, 27);
    }
}
