// Stand-in for the game's Blocks: the few blocks the example and tests place.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    public static final Block AIR = new Block(false);
    public static final Block STONE = new Block(true);
    public static final Block CHEST = new Block(false);
    public static final Block BEEHIVE = new Block(true, BlockTags.DOES_NOT_BLOCK_HOPPERS);
    public static final Block HOPPER = new HopperBlock();

    private Blocks() {}
}
