// Stand-in for the game's BlockTags: the one block tag the mod reads.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> DOES_NOT_BLOCK_HOPPERS = new TagKey<>(ResourceLocation.withDefaultNamespace("does_not_block_hoppers"));

    private BlockTags() {}
}
