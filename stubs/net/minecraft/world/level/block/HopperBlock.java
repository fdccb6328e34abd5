// Stand-in for the game's HopperBlock: its facing and enabled properties.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class HopperBlock extends Block {
    /**
     * The game's hopper facing property leaves out UP, but this one accepts any direction.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing");
    public static final BooleanProperty ENABLED = BooleanProperty.create("enabled");

    public HopperBlock() {
        super(false);
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.DOWN, ENABLED, true)));
    }
}
