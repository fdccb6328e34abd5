// Stand-in for the game's Block: its update flags, whether it fills its space, its tags and its
// default state.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final int UPDATE_ALL = 3;
    private final boolean fullBlock;
    private final Set<TagKey<Block>> tags;
    private BlockState defaultBlockState = new BlockState(this, Map.of());

    @SafeVarargs
    public Block(boolean fullBlock, TagKey<Block>... tags) {
        this.fullBlock = fullBlock;
        this.tags = Set.of(tags);
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public boolean isFullBlock() {
        return fullBlock;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }
}
