// Stand-in for the game's BlockEntity, with the members of NeoForge's block entity extension
// that the mod overrides (onDataPacket, handleUpdateTag).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /**
     * Only loadAdditional runs here; the game also reads the block entity's data components from
     * the tag.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    /**
     * The game also writes the data components after saveAdditional; here the tag holds only what
     * saveAdditional puts in.
     */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public void setChanged() {
        if (level != null) {
            setChanged(level, worldPosition, blockState);
        }
    }

    /** The game marks the chunk for saving and tells comparators; neither exists here. */
    protected static void setChanged(Level level, BlockPos pos, BlockState state) {
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider lookupProvider) {
        CompoundTag tag = pkt.getTag();
        if (!tag.isEmpty()) {
            loadWithComponents(tag, lookupProvider);
        }
    }

    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        loadWithComponents(tag, lookupProvider);
    }
}
