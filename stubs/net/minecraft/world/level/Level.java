// Stand-in for the game's Level, client or server: block states, block entities, entities and
// NeoForge's block capabilities by position. A server level's block updates reach the paired
// client level of the stand-in session.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import host.Session;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level implements BlockGetter {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockCapability<?, ?>, Map<BlockPos, Object>> capabilities = new HashMap<>();
    private long gameTime;

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        states.put(pos, state);
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /** Every block entity, in the order they were placed. */
    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    /** Entities of the type that are still in the level and pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, Predicate<? super T> filter) {
        entities.removeIf(Entity::isRemoved);
        return entities.stream().filter(type::isInstance).map(type::cast).filter(filter).toList();
    }

    /** Stands in for a capability provider registered for the block at pos; the context is not told apart. */
    public <T, C> void setCapability(BlockCapability<T, C> capability, BlockPos pos, T value) {
        capabilities.computeIfAbsent(capability, key -> new HashMap<>()).put(pos, value);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.typeClass().cast(capabilities.getOrDefault(capability, Map.of()).get(pos));
    }

    /** On the server, hands the block entity's update packet to the client's block entity at pos. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Session session = Session.current();
        BlockEntity blockEntity = getBlockEntity(pos);
        if (isClientSide || session == null || session.serverLevel != this || blockEntity == null) {
            return;
        }
        BlockEntity clientEntity = session.clientLevel.getBlockEntity(pos);
        if (clientEntity != null && blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            clientEntity.onDataPacket(new Connection(), packet, session.clientLevel.registryAccess());
        }
    }

    /** One game tick: stands in for the block entity tickers, of which only the hopper's runs here. */
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity instanceof HopperBlockEntity hopper) {
                HopperBlockEntity.pushItemsTick(this, hopper.getBlockPos(), hopper.getBlockState(), hopper);
            }
        }
    }
}
