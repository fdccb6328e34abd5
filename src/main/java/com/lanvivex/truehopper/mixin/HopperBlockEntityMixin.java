/*
 * Replaces the hopper's movement so it moves items every tick, one item per push, and adds
 * per-slot disabling and filters. Ejection goes through one slot per call, in the order
 * CarouselMath gives. Pulling sends each incoming item to a target slot, checking filtered
 * disabled slots first, then matching active stacks, then empty active slots. After placing an
 * item, pulling tops that slot up from other sources of the same item. The disabled mask, the
 * filters and the last pushed slot are shared state: they are written by the access methods and by
 * loading, saved to NBT, and the mask and filters are also synced to clients in block update
 * packets. Every successful move forces the cooldown to 1 tick.
 */
package com.lanvivex.truehopper.mixin;

import com.lanvivex.truehopper.api.TrueHopperAccess;
import com.lanvivex.truehopper.math.CarouselMath;
import com.lanvivex.truehopper.math.TransferMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sponge Mixin merges these members into HopperBlockEntity, so a running hopper can be cast to
 * this type and to TrueHopperAccess.
 */
@Mixin(HopperBlockEntity.class)
public abstract class HopperBlockEntityMixin extends BlockEntity implements TrueHopperAccess {

    /**
     * The hopper's own cooldown counter. Methods here write it directly next to setCooldown calls,
     * so the value is 1 whatever setCooldown did.
     */
    @Shadow
    private int cooldownTime;

    /**
     * Index of the slot the last eject attempt used, with -1 meaning none yet. It is the input to
     * CarouselMath.nextSlot and moves on even when the attempt moves nothing.
     */
    @Unique
    private int truehopper$lastPushedSlot = -1;
    /**
     * One flag per hopper slot, sized by HOPPER_CONTAINER_SIZE. A disabled slot takes no items
     * unless its filter matches.
     */
    @Unique
    private boolean[] truehopper$disabledSlots = new boolean[HopperBlockEntity.HOPPER_CONTAINER_SIZE];
    /**
     * Per-slot filter templates, each a one-count copy or EMPTY. In the shown code a filter only
     * has an effect while its slot is disabled.
     */
    @Unique
    private final NonNullList<ItemStack> truehopper$filters = NonNullList.withSize(HopperBlockEntity.HOPPER_CONTAINER_SIZE, ItemStack.EMPTY);

    /**
     * Passes the arguments to BlockEntity's constructor so the class can extend it.
     */
    public HopperBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    @Override
    public boolean truehopper$isSlotDisabled(int slot) {
        // An index out of range reads as enabled, so canPlaceItem returns true for it.
        if (slot >= 0 && slot < truehopper$disabledSlots.length) {
            return truehopper$disabledSlots[slot];
        }
        return false;
    }

    /**
     * Indices out of range are ignored: nothing changes, and setChanged and the client update are
     * skipped.
     */
    @Override
    public void truehopper$setSlotDisabled(int slot, boolean disabled) {
        if (slot >= 0 && slot < truehopper$disabledSlots.length) {
            truehopper$disabledSlots[slot] = disabled;
            // Turning a slot back on also clears its filter, so a filter set through this method
            // never outlives the disabled state.
            if (!disabled) {
                truehopper$filters.set(slot, ItemStack.EMPTY);
            }
            // Marks the block entity as changed so the new flag is saved with the chunk.
            this.setChanged();
            
            // Send block update packet to clients so the GUI widgets can appear/disappear
            if (this.level != null && !this.level.isClientSide) {
                BlockState state = this.getBlockState();
                // UPDATE_ALL notifies neighbours and sends the block update to clients.
                this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
            }
        }
    }

    @Override
    public ItemStack truehopper$getFilter(int slot) {
        if (slot >= 0 && slot < truehopper$filters.size()) {
            return truehopper$filters.get(slot);
        }
        return ItemStack.EMPTY;
    }

    /**
     * A null or empty filter clears the slot. Any other stack is stored as a one-item copy, so
     * later changes to the caller's stack do not affect it.
     */
    @Override
    public void truehopper$setFilter(int slot, ItemStack filter) {
        if (slot >= 0 && slot < truehopper$filters.size()) {
            truehopper$filters.set(slot, filter == null || filter.isEmpty() ? ItemStack.EMPTY : filter.copyWithCount(1));
            this.setChanged();
            
            if (this.level != null && !this.level.isClientSide) {
                BlockState state = this.getBlockState();
                this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Goes through the bounds-checked getter, so an index out of range counts as having no filter.
     */
    @Override
    public boolean truehopper$hasFilter(int slot) {
        return !truehopper$getFilter(slot).isEmpty();
    }

    /**
     * Runs after the hopper's own save has written its items, and adds this hopper's extra state
     * to the same tag.
     */
    @Inject(method = "saveAdditional", at = @At("RETURN"))
    private void truehopper$saveAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Stored so the rotation carries on from the same slot after a reload.
        tag.putInt("TrueHopperLastPushedSlot", truehopper$lastPushedSlot);
        // Disabled slots are saved as a list of indices, not a mask. For example, flags for slots
        // 1 and 4 become [1, 4].
        List<Integer> disabledList = new ArrayList<>();
        for (int i = 0; i < truehopper$disabledSlots.length; i++) {
            if (truehopper$disabledSlots[i]) {
                disabledList.add(i);
            }
        }
        tag.putIntArray("TrueHopperDisabled", disabledList.stream().mapToInt(Integer::intValue).toArray());

        // Only filters that are set are written, each tagged with its slot, so empty filters take
        // no space.
        ListTag filterList = new ListTag();
        for (int i = 0; i < truehopper$filters.size(); i++) {
            ItemStack filter = truehopper$filters.get(i);
            if (!filter.isEmpty()) {
                CompoundTag itemTag = new CompoundTag();
                // The slot index fits in a byte because the hopper has five slots.
                itemTag.putByte("Slot", (byte)i);
                filterList.add(filter.save(registries, itemTag));
            }
        }
        tag.put("TrueHopperFilters", filterList);
    }

    /**
     * Runs after the hopper's own load. Each field is reset first, so a tag without these keys
     * leaves no stale state behind.
     */
    @Inject(method = "loadAdditional", at = @At("RETURN"))
    private void truehopper$loadAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Without a saved value the rotation starts again from -1.
        if (tag.contains("TrueHopperLastPushedSlot", Tag.TAG_INT)) {
            truehopper$lastPushedSlot = tag.getInt("TrueHopperLastPushedSlot");
        } else {
            truehopper$lastPushedSlot = -1;
        }
        
        // Cleared before reading because the array may already hold flags from an earlier load.
        Arrays.fill(truehopper$disabledSlots, false);
        // Accepts two layouts: a five-entry 0/1 mask, or a list of indices as written by
        // saveAdditional.
        if (tag.contains("TrueHopperDisabled", Tag.TAG_INT_ARRAY)) {
            int[] data = tag.getIntArray("TrueHopperDisabled");
            // A saved index list holds distinct indices, so a five-entry array made only of zeros
            // and ones can only be a mask.
            if (data.length == HopperBlockEntity.HOPPER_CONTAINER_SIZE) {
                // For example, [0,1,0,0,1] is read as a mask and disables slots 1 and 4, while
                // [0,1,2,3,4] contains values above 1 and is read as indices.
                boolean isMask = true;
                for (int v : data) if (v != 0 && v != 1) isMask = false;
                if (isMask) {
                    for (int i = 0; i < HopperBlockEntity.HOPPER_CONTAINER_SIZE; i++) truehopper$disabledSlots[i] = data[i] == 1;
                } else {
                    // Five entries with values other than 0 and 1 are read as indices. Anything
                    // outside 0 to 4 is dropped.
                    for (int slot : data) if (slot >= 0 && slot < HopperBlockEntity.HOPPER_CONTAINER_SIZE) truehopper$disabledSlots[slot] = true;
                }
            } else {
                // Any other length is an index list. An empty array leaves every slot enabled.
                for (int slot : data) if (slot >= 0 && slot < HopperBlockEntity.HOPPER_CONTAINER_SIZE) truehopper$disabledSlots[slot] = true;
            }
        }
        
        // Clears all filters so that slots missing from the list end up with no filter.
        for (int i = 0; i < truehopper$filters.size(); i++) {
            truehopper$filters.set(i, ItemStack.EMPTY);
        }
        if (tag.contains("TrueHopperFilters", Tag.TAG_LIST)) {
            ListTag filterList = tag.getList("TrueHopperFilters", Tag.TAG_COMPOUND);
            for (int i = 0; i < filterList.size(); i++) {
                CompoundTag itemTag = filterList.getCompound(i);
                // The mask reads the byte as unsigned. A stored value such as -1 becomes 255 and
                // is then rejected by the bounds check.
                int slot = itemTag.getByte("Slot") & 255;
                if (slot >= 0 && slot < truehopper$filters.size()) {
                    // A filter tag that cannot be parsed becomes EMPTY, which leaves that slot
                    // without a filter.
                    ItemStack stack = ItemStack.parse(registries, itemTag).orElse(ItemStack.EMPTY);
                    truehopper$filters.set(slot, stack);
                }
            }
        }
    }

    /**
     * Overridden so that the initial chunk load/tracking sync includes our
     * disabled slots and filters, otherwise the GUI widgets won't appear.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Adds the disabled indices and filters, in the same form saveAdditional uses, to the base
        // update tag. The last pushed slot is server-only and is not sent.
        CompoundTag tag = super.getUpdateTag(registries);
        List<Integer> disabledList = new ArrayList<>();
        for (int i = 0; i < truehopper$disabledSlots.length; i++) {
            if (truehopper$disabledSlots[i]) {
                disabledList.add(i);
            }
        }
        tag.putIntArray("TrueHopperDisabled", disabledList.stream().mapToInt(Integer::intValue).toArray());

        ListTag filterList = new ListTag();
        for (int i = 0; i < truehopper$filters.size(); i++) {
            ItemStack filter = truehopper$filters.get(i);
            if (!filter.isEmpty()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.putByte("Slot", (byte)i);
                filterList.add(filter.save(registries, itemTag));
            }
        }
        tag.put("TrueHopperFilters", filterList);
        return tag;
    }

    /**
     * ClientboundBlockEntityDataPacket.create(this) fills the packet from getUpdateTag, so the
     * sendBlockUpdated calls in the setters carry the mask and filters.
     */
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Rebuilds only the disabled mask and the filters from the packet, using the same parsing as
     * loadAdditional. A packet without a tag changes nothing.
     */
    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider lookupProvider) {
        CompoundTag tag = pkt.getTag();
        if (tag != null) {
            // Reset before reading, so a slot missing from the packet list becomes enabled on the
            // client.
            Arrays.fill(truehopper$disabledSlots, false);
            if (tag.contains("TrueHopperDisabled", Tag.TAG_INT_ARRAY)) {
                int[] data = tag.getIntArray("TrueHopperDisabled");
                if (data.length == HopperBlockEntity.HOPPER_CONTAINER_SIZE) {
                    boolean isMask = true;
                    for (int v : data) if (v != 0 && v != 1) isMask = false;
                    if (isMask) {
                        for (int i = 0; i < HopperBlockEntity.HOPPER_CONTAINER_SIZE; i++) truehopper$disabledSlots[i] = data[i] == 1;
                    } else {
                        for (int slot : data) if (slot >= 0 && slot < HopperBlockEntity.HOPPER_CONTAINER_SIZE) truehopper$disabledSlots[slot] = true;
                    }
                } else {
                    for (int slot : data) if (slot >= 0 && slot < HopperBlockEntity.HOPPER_CONTAINER_SIZE) truehopper$disabledSlots[slot] = true;
                }
            }
            // Clears old filters first, so a filter removed on the server also disappears on the
            // client.
            for (int i = 0; i < truehopper$filters.size(); i++) {
                truehopper$filters.set(i, ItemStack.EMPTY);
            }
            if (tag.contains("TrueHopperFilters", Tag.TAG_LIST)) {
                ListTag filterList = tag.getList("TrueHopperFilters", Tag.TAG_COMPOUND);
                for (int i = 0; i < filterList.size(); i++) {
                    CompoundTag itemTag = filterList.getCompound(i);
                    // Masks the byte as unsigned, the same way loadAdditional does.
                    int slot = itemTag.getByte("Slot") & 255;
                    if (slot >= 0 && slot < truehopper$filters.size()) {
                        ItemStack stack = ItemStack.parse(lookupProvider, itemTag).orElse(ItemStack.EMPTY);
                        truehopper$filters.set(slot, stack);
                    }
                }
            }
        }
    }

    /**
     * A disabled slot accepts no items, unless it has a filter set and the item matches it.
     */
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Active slots accept anything, so the filter only matters once a slot is disabled.
        if (!this.truehopper$isSlotDisabled(slot)) {
            return true;
        }
        // The match compares item and components but not count, so any stack of the filtered item
        // is accepted.
        if (this.truehopper$hasFilter(slot)) {
            return ItemStack.isSameItemSameComponents(stack, this.truehopper$getFilter(slot));
        }
        return false;
    }

    /**
     * Clamp cooldowns of 2 to 8 ticks down to 1, so the hopper transfers and sucks items every tick.
     */
    @Inject(method = "setCooldown", at = @At("HEAD"), cancellable = true)
    private void truehopper$setCooldown(int cooldownTime, CallbackInfo ci) {
        // MOVE_ITEM_SPEED is 8 in vanilla, so setCooldown(8) leaves cooldownTime at 1 and the
        // original method is skipped. Values of 1 or less, and values above 8, go on to the
        // original method.
        if (cooldownTime > 1 && cooldownTime <= HopperBlockEntity.MOVE_ITEM_SPEED) {
            this.cooldownTime = 1;
            ci.cancel();
        }
    }

    /**
     * Replace tryMoveItems: always false on the client, on the server eject and pull with a 1-tick cooldown.
     */
    @Inject(method = "tryMoveItems", at = @At("HEAD"), cancellable = true)
    private static void truehopper$tryMoveItems(Level level, BlockPos pos, BlockState state, HopperBlockEntity blockEntity, BooleanSupplier validator, CallbackInfoReturnable<Boolean> cir) {
        // Item movement only runs on the server. On the client the original method is skipped and
        // nothing moves.
        if (level.isClientSide) {
            cir.setReturnValue(false);
            return;
        }
        
        // The cast through Object is needed because the compiler sees the two classes as
        // unrelated. At runtime the hopper carries the mixed-in fields.
        HopperBlockEntityMixin mixin = (HopperBlockEntityMixin) (Object) blockEntity;
        // Moves only when the cooldown has run out and the block's ENABLED property is true.
        if (mixin.cooldownTime <= 0 && state.getValue(HopperBlock.ENABLED)) {
            boolean moved = false;
            if (!blockEntity.isEmpty()) {
                moved = truehopper$doEjectItems(level, pos, blockEntity);
            }
            // Pulling is skipped when every slot that could receive is full, so no source is
            // touched for nothing.
            if (!truehopper$inventoryFull(blockEntity)) {
                // The caller's supplier does the pull. The non-short-circuit |= calls it even when
                // ejecting already moved an item, so a hopper can push and pull in the same tick.
                moved |= validator.getAsBoolean();
            }
            // A tick that moves nothing returns false and leaves the cooldown as the eject path
            // set it.
            if (moved) {
                blockEntity.setCooldown(1);
                mixin.cooldownTime = 1;
                setChanged(level, pos, state);
                cir.setReturnValue(true);
                return;
            }
        }
        cir.setReturnValue(false);
    }

    @Unique
    private static boolean truehopper$inventoryFull(HopperBlockEntity blockEntity) {
        // Any hopper that is not this type is treated as having no disabled slots.
        TrueHopperAccess access = (blockEntity instanceof TrueHopperAccess tha) ? tha : null;
        for (int i = 0; i < blockEntity.getContainerSize(); i++) {
            // Slots disabled without a filter can never receive, so they are left out. If all five
            // are like that, the method returns true and no pull happens.
            if (access != null && access.truehopper$isSlotDisabled(i) && !access.truehopper$hasFilter(i)) {
                continue;
            }
            ItemStack stack = blockEntity.getItem(i);
            // One empty or non-full slot is enough to report that the hopper has room.
            if (stack.isEmpty() || !TransferMath.isSlotFull(blockEntity.getMaxStackSize(),
                    stack.getMaxStackSize(), stack.getCount())) {
                return false;
            }
        }
        // Reached only when every counted slot holds a stack that TransferMath reports as full.
        return true;
    }

    /**
     * Overwrite ejectItems logic entirely with a cycling rotation logic one item at a time.
     */
    @Inject(method = "ejectItems", at = @At("HEAD"), cancellable = true)
    private static void truehopper$ejectItems(Level level, BlockPos pos, HopperBlockEntity blockEntity, CallbackInfoReturnable<Boolean> cir) {
        // Routes every call to the original ejectItems through the one-slot carousel below, so the
        // original method never runs.
        cir.setReturnValue(truehopper$doEjectItems(level, pos, blockEntity));
    }

    @Unique
    private static boolean truehopper$doEjectItems(Level level, BlockPos pos, HopperBlockEntity blockEntity) {
        // Each call looks at exactly one slot. Every return path leaves the cooldown at 1, so an
        // empty or blocked slot costs one tick before the next slot is tried.
        HopperBlockEntityMixin mixin = (HopperBlockEntityMixin) (Object) blockEntity;

        // Calculate next rotating slot
        int currentSlot = CarouselMath.nextSlot(mixin.truehopper$lastPushedSlot, HopperBlockEntity.HOPPER_CONTAINER_SIZE);
        // Saved before the checks, so a skipped slot still moves the rotation on.
        mixin.truehopper$lastPushedSlot = currentSlot;

        // Check if disabled without filter - if so, skip it
        if (mixin.truehopper$isSlotDisabled(currentSlot) && !mixin.truehopper$hasFilter(currentSlot)) {
            // A slot disabled without a filter is not ejected from; the call gives up this tick.
            blockEntity.setCooldown(1);
            mixin.cooldownTime = 1;
            return false;
        }

        ItemStack itemStack = blockEntity.getItem(currentSlot);
        // An empty slot moves nothing, but the rotation has already moved past it.
        if (itemStack.isEmpty()) {
            blockEntity.setCooldown(1);
            mixin.cooldownTime = 1;
            return false;
        }

        // The hopper pushes toward the direction its FACING property points.
        Direction facing = blockEntity.getBlockState().getValue(HopperBlock.FACING);
        BlockPos destPos = pos.relative(facing);
        // The destination is entered through its face that touches the hopper, which is the
        // opposite of the facing direction.
        Direction direction = facing.getOpposite();

        // Vanilla containers are tried first. The NeoForge item handler capability is only asked
        // when no container is found.
        Container container = HopperBlockEntity.getContainerAt(level, destPos);
        if (container != null) {
            // Remembers the count because removeItem shrinks the same stack object the slot holds.
            int originalCount = itemStack.getCount();
            
            // Pull one item out of current slot
            ItemStack singleItem = blockEntity.removeItem(currentSlot, 1);
            
            // Attempt transfer
            ItemStack remainder = HopperBlockEntity.addItem(blockEntity, container, singleItem, direction);
            // The one-item stack either went in whole or was refused whole, so only an empty
            // remainder counts as a move.
            if (remainder.isEmpty()) {
                // Successfully moved 1 item
                container.setChanged();
                blockEntity.setCooldown(1);
                mixin.cooldownTime = 1;
                return true;
            } else {
                // Failed - push it back and reset count
                itemStack.setCount(originalCount);
                // When the slot held one item, removing it left the slot empty, so the stack with
                // its count restored is put back explicitly.
                if (originalCount == 1) {
                    blockEntity.setItem(currentSlot, itemStack);
                }
                blockEntity.setCooldown(1);
                mixin.cooldownTime = 1;
                return false;
            }
        } else {
            // Asks for an item handler on the face touching the hopper, the same side as the
            // container path.
            IItemHandler itemHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, destPos, direction);
            if (itemHandler != null) {
                // Inserts a copy for real. The hopper's own stack is only shrunk after the handler
                // has accepted the item.
                ItemStack singleItem = itemStack.copyWithCount(1);
                ItemStack remainder = ItemHandlerHelper.insertItem(itemHandler, singleItem, false);
                if (remainder.isEmpty()) {
                    // Removing after a successful insert keeps the item in exactly one place.
                    blockEntity.removeItem(currentSlot, 1);
                    blockEntity.setCooldown(1);
                    mixin.cooldownTime = 1;
                    return true;
                } else {
                    blockEntity.setCooldown(1);
                    mixin.cooldownTime = 1;
                    return false;
                }
            }
            // No container and no handler at the destination: nothing moves this tick.
            blockEntity.setCooldown(1);
            mixin.cooldownTime = 1;
            return false;
        }
    }

    /**
     * Replace sucking and stacking logic with slot-matching sucking and stacking.
     */
    @Inject(method = "suckInItems", at = @At("HEAD"), cancellable = true)
    private static void truehopper$suckInItems(Level level, Hopper hopper, CallbackInfoReturnable<Boolean> cir) {
        // Replaces the original suckInItems in full with the slot-matching logic below.
        cir.setReturnValue(truehopper$doSuckInItems(level, hopper));
    }

    /**
     * Returns the hopper slot that should receive item, or -1 if none can. It checks three tiers
     * in order and only looks at the next tier when the earlier one found nothing.
     */
    @Unique
    private static int truehopper$findTargetSlot(Container hopper, TrueHopperAccess access, ItemStack item) {
        // First priority: A slot that is disabled but has a filter and matches the item.
        for (int i = 0; i < hopper.getContainerSize(); i++) {
            // First tier: disabled slots with a filter matching the item. For example, if slot 2
            // is disabled with a cobblestone filter and slot 0 holds some cobblestone, cobblestone
            // goes to slot 2.
            if (access != null && access.truehopper$isSlotDisabled(i) && access.truehopper$hasFilter(i)) {
                ItemStack filter = access.truehopper$getFilter(i);
                if (ItemStack.isSameItemSameComponents(filter, item)) {
                    ItemStack current = hopper.getItem(i);
                    if (current.isEmpty()) {
                        // An empty filtered slot is used only if TransferMath gives the item some
                        // capacity in this hopper.
                        if (TransferMath.calculateMaxCapacity(hopper.getMaxStackSize(), item.getMaxStackSize()) > 0) {
                            return i;
                        }
                    } else if (ItemStack.isSameItemSameComponents(current, item)) {
                        // A filtered slot already holding a different item is skipped, even though
                        // the incoming item matches the filter.
                        if (TransferMath.calculateAvailableSpace(hopper.getMaxStackSize(),
                                item.getMaxStackSize(), current.getCount()) > 0) {
                            return i;
                        }
                    }
                }
            }
        }

        // Second priority: Any active slot containing this same item with available room.
        for (int i = 0; i < hopper.getContainerSize(); i++) {
            // Second tier: active slots already holding the same item with room left, so incoming
            // items stack before they take up a new slot.
            if (access == null || !access.truehopper$isSlotDisabled(i)) {
                ItemStack current = hopper.getItem(i);
                if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, item)) {
                    if (TransferMath.calculateAvailableSpace(hopper.getMaxStackSize(),
                            item.getMaxStackSize(), current.getCount()) > 0) {
                        return i;
                    }
                }
            }
        }

        // Third priority: Any active slot that is empty.
        for (int i = 0; i < hopper.getContainerSize(); i++) {
            // Third tier: empty active slots. Disabled slots are never used in this tier, whatever
            // their filter.
            if (access == null || !access.truehopper$isSlotDisabled(i)) {
                ItemStack current = hopper.getItem(i);
                // canPlaceItem is checked as well, so a hopper that overrides it can still refuse
                // an empty slot.
                if (current.isEmpty() && hopper.canPlaceItem(i, item)) {
                    return i;
                }
            }
        }
        // -1 tells every caller to move on to the next source slot or entity.
        return -1;
    }

    @Unique
    private static boolean truehopper$doSuckInItems(Level level, Hopper hopper) {
        // Pulls only from the block directly above the hopper's position.
        BlockPos blockPos = BlockPos.containing(hopper.getLevelX(), hopper.getLevelY() + 1.0, hopper.getLevelZ());
        BlockState blockState = level.getBlockState(blockPos);
        Container container = HopperBlockEntity.getContainerAt(level, blockPos);
        // Hoppers that are not this type, such as other Hopper implementations, get no
        // disabled-slot or filter handling in target selection.
        TrueHopperAccess access = (hopper instanceof TrueHopperAccess tha) ? tha : null;

        if (container != null) {
            Direction direction = Direction.DOWN;
            // Only slots the container exposes on its bottom face are candidates. For containers
            // that are not WorldlyContainer this is every slot.
            int[] srcSlots = truehopper$getSlots(container, direction);
            for (int srcSlot : srcSlots) {
                ItemStack srcStack = container.getItem(srcSlot);
                // The first source slot that can be taken from and has a target slot in the hopper
                // is used. At most one hopper slot receives items per call.
                if (!srcStack.isEmpty() && truehopper$canTakeItemFromContainer(hopper, container, srcStack, srcSlot, direction)) {
                    // The target depends on the incoming item, so different items can go to
                    // different slots across ticks.
                    int targetSlot = truehopper$findTargetSlot(hopper, access, srcStack);
                    if (targetSlot != -1) {
                        ItemStack targetStack = hopper.getItem(targetSlot);
                        int currentCount = targetStack.isEmpty() ? 0 : targetStack.getCount();
                        // Room is computed from the hopper's limit, the source item's stack limit
                        // and the count already in the target.
                        int space = TransferMath.calculateAvailableSpace(hopper.getMaxStackSize(),
                                srcStack.getMaxStackSize(), currentCount);
                        if (space > 0) {
                            // Unlike ejecting, pulling can move more than one item, up to the room
                            // left in the target slot.
                            int toPull = TransferMath.calculateTransferAmount(space, srcStack.getCount());
                            ItemStack pulled = container.removeItem(srcSlot, toPull);
                            if (!pulled.isEmpty()) {
                                // An empty target gets the pulled stack itself. A partial one is
                                // grown in place and set again so the container sees the change.
                                if (targetStack.isEmpty()) {
                                    hopper.setItem(targetSlot, pulled);
                                } else {
                                    targetStack.grow(pulled.getCount());
                                    hopper.setItem(targetSlot, targetStack);
                                }
                                space -= pulled.getCount();
                                container.setChanged();
                                hopper.setChanged();

                                // Tops up the same target from other source slots holding the same
                                // item until the room is used up.
                                if (space > 0) {
                                    for (int nextSlot : srcSlots) {
                                        if (nextSlot == srcSlot) continue;
                                        ItemStack nextStack = container.getItem(nextSlot);
                                        if (!nextStack.isEmpty() && truehopper$canTakeItemFromContainer(hopper, container, nextStack, nextSlot, direction)) {
                                            // Compared with the stack now in the hopper, so only
                                            // items that would stack with it are pulled.
                                            if (ItemStack.isSameItemSameComponents(nextStack, pulled)) {
                                                int pullMore = TransferMath.calculateTransferAmount(space,
                                                        nextStack.getCount());
                                                ItemStack extra = container.removeItem(nextSlot, pullMore);
                                                if (!extra.isEmpty()) {
                                                    ItemStack current = hopper.getItem(targetSlot);
                                                    current.grow(extra.getCount());
                                                    hopper.setItem(targetSlot, current);
                                                    space -= extra.getCount();
                                                    container.setChanged();
                                                    hopper.setChanged();
                                                }
                                                if (space <= 0) break;
                                            }
                                        }
                                    }
                                }
                                // Only real hopper block entities carry the cooldown field. Other
                                // Hopper implementations get no cooldown change here.
                                if (hopper instanceof HopperBlockEntity hbe) {
                                    hbe.setCooldown(1);
                                    ((HopperBlockEntityMixin)(Object)hbe).cooldownTime = 1;
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            // No source slot gave anything, so the container branch reports no pull and item
            // entities are not checked.
            return false;
        } else {
            // Capability fallback for blocks above that expose an item handler but are not vanilla
            // containers.
            IItemHandler itemHandler = level.getCapability(Capabilities.ItemHandler.BLOCK, blockPos, Direction.DOWN);
            if (itemHandler != null) {
                for (int s = 0; s < itemHandler.getSlots(); s++) {
                    // A simulated one-item extract shows which item the slot would give without
                    // changing the handler.
                    ItemStack sim = itemHandler.extractItem(s, 1, true);
                    if (!sim.isEmpty()) {
                        int targetSlot = truehopper$findTargetSlot(hopper, access, sim);
                        if (targetSlot != -1) {
                            ItemStack targetStack = hopper.getItem(targetSlot);
                            int currentCount = targetStack.isEmpty() ? 0 : targetStack.getCount();
                            int space = TransferMath.calculateAvailableSpace(hopper.getMaxStackSize(),
                                    sim.getMaxStackSize(), currentCount);
                            if (space > 0) {
                                // Simulates extracting up to the free room, then really extracts
                                // exactly the simulated count, so the handler is asked for no more
                                // than it said it could give.
                                ItemStack simExtract = itemHandler.extractItem(s, space, true);
                                if (!simExtract.isEmpty()) {
                                    // The handler manages its own change tracking, so only the
                                    // hopper is marked changed afterwards.
                                    ItemStack extracted = itemHandler.extractItem(s, simExtract.getCount(), false);
                                    if (!extracted.isEmpty()) {
                                        if (targetStack.isEmpty()) {
                                            hopper.setItem(targetSlot, extracted);
                                        } else {
                                            targetStack.grow(extracted.getCount());
                                            hopper.setItem(targetSlot, targetStack);
                                        }
                                        space -= extracted.getCount();
                                        hopper.setChanged();

                                        if (space > 0) {
                                            // The top-up only scans handler slots after s. Earlier
                                            // slots already failed to give a usable item in this
                                            // pass.
                                            for (int otherSlot = s + 1; otherSlot < itemHandler.getSlots(); otherSlot++) {
                                                ItemStack simNext = itemHandler.extractItem(otherSlot, space, true);
                                                if (!simNext.isEmpty() && ItemStack.isSameItemSameComponents(simNext, extracted)) {
                                                    ItemStack extra = itemHandler.extractItem(otherSlot, simNext.getCount(), false);
                                                    if (!extra.isEmpty()) {
                                                        ItemStack current = hopper.getItem(targetSlot);
                                                        current.grow(extra.getCount());
                                                        hopper.setItem(targetSlot, current);
                                                        space -= extra.getCount();
                                                        hopper.setChanged();
                                                    }
                                                    if (space <= 0) break;
                                                }
                                            }
                                        }
                                        // A successful pull from a handler ends the call with the
                                        // cooldown at 1, the same as the container path.
                                        if (hopper instanceof HopperBlockEntity hbe) {
                                            hbe.setCooldown(1);
                                            ((HopperBlockEntityMixin)(Object)hbe).cooldownTime = 1;
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                // When a handler is present the call ends here, even if it gave nothing, so item
                // entities above are not collected.
                return false;
            }

            // A grid-aligned hopper under a full-collision block that is not tagged
            // DOES_NOT_BLOCK_HOPPERS does not pick up item entities.
            boolean isBlocked = hopper.isGridAligned() && blockState.isCollisionShapeFullBlock(level, blockPos) &&
                    !blockState.is(BlockTags.DOES_NOT_BLOCK_HOPPERS);
            if (!isBlocked) {
                // Item entities are only scanned when no container or handler sits above.
                List<ItemEntity> itemEntities = HopperBlockEntity.getItemsAtAndAbove(level, hopper);
                if (!itemEntities.isEmpty()) {
                    for (ItemEntity itemEntity : itemEntities) {
                        // Entities already removed or emptied by earlier loop steps are skipped.
                        if (itemEntity.isRemoved() || itemEntity.getItem().isEmpty()) continue;
                        ItemStack entityStack = itemEntity.getItem();
                        int targetSlot = truehopper$findTargetSlot(hopper, access, entityStack);
                        if (targetSlot == -1) continue;

                        ItemStack targetStack = hopper.getItem(targetSlot);
                        int currentCount = targetStack.isEmpty() ? 0 : targetStack.getCount();
                        int space = TransferMath.calculateAvailableSpace(hopper.getMaxStackSize(),
                                entityStack.getMaxStackSize(), currentCount);
                        if (space <= 0) continue;

                        int toTake = TransferMath.calculateTransferAmount(space, entityStack.getCount());
                        // split takes items out of the entity's own stack. Setting the item again
                        // afterwards keeps the entity's stored stack in step.
                        ItemStack taken = entityStack.split(toTake);
                        
                        if (targetStack.isEmpty()) {
                            hopper.setItem(targetSlot, taken);
                        } else {
                            targetStack.grow(taken.getCount());
                            hopper.setItem(targetSlot, targetStack);
                        }
                        space -= taken.getCount();
                        hopper.setChanged();
                        
                        // An entity whose stack has run out is cleared and discarded so the same
                        // items cannot be picked up twice.
                        if (entityStack.isEmpty()) {
                            itemEntity.setItem(ItemStack.EMPTY);
                            itemEntity.discard();
                        } else {
                            itemEntity.setItem(entityStack);
                        }

                        // Scan other item entities at same spot for same item
                        if (space > 0) {
                            // Merges matching items from other entities in the same pickup area
                            // into the same slot until the room runs out.
                            for (ItemEntity nextEntity : itemEntities) {
                                if (nextEntity == itemEntity || nextEntity.isRemoved() || nextEntity.getItem().isEmpty()) continue;
                                ItemStack nextStack = nextEntity.getItem();
                                if (ItemStack.isSameItemSameComponents(nextStack, taken)) {
                                    int pullMore = TransferMath.calculateTransferAmount(space, nextStack.getCount());
                                    ItemStack extra = nextStack.split(pullMore);
                                    ItemStack current = hopper.getItem(targetSlot);
                                    current.grow(extra.getCount());
                                    hopper.setItem(targetSlot, current);
                                    space -= extra.getCount();
                                    hopper.setChanged();
                                    
                                    if (nextStack.isEmpty()) {
                                        nextEntity.setItem(ItemStack.EMPTY);
                                        nextEntity.discard();
                                    } else {
                                        nextEntity.setItem(nextStack);
                                    }
                                    if (space <= 0) break;
                                }
                            }
                        }
                        
                        // Only the first entity that can be placed is handled, and the call then
                        // ends with a 1-tick cooldown.
                        if (hopper instanceof HopperBlockEntity hbe) {
                            hbe.setCooldown(1);
                            ((HopperBlockEntityMixin)(Object)hbe).cooldownTime = 1;
                        }
                        return true;
                    }
                }
            }
            // Reached when pickup is blocked, there are no entities, or none of them fits any
            // slot.
            return false;
        }
    }

    @Unique
    private static int[] truehopper$getSlots(Container container, Direction direction) {
        // Sided containers list only the slots open on the given face. Other containers use every
        // index, so a 27-slot container gives 0 to 26.
        if (container instanceof WorldlyContainer worldlyContainer) {
            return worldlyContainer.getSlotsForFace(direction);
        } else {
            // The index array is rebuilt on each call, so container size changes are picked up.
            int size = container.getContainerSize();
            int[] slots = new int[size];
            for (int i = 0; i < size; i++) {
                slots[i] = i;
            }
            return slots;
        }
    }

    @Unique
    private static boolean truehopper$canTakeItemFromContainer(Container hopper, Container sourceContainer, ItemStack stack, int slot, Direction direction) {
        // The source's general take rule is checked first. Its refusal ends the check.
        if (!sourceContainer.canTakeItem(hopper, slot, stack)) {
            return false;
        }
        // Sided containers must also allow extraction through this face, which here is always the
        // bottom face.
        if (sourceContainer instanceof WorldlyContainer worldly) {
            if (!worldly.canTakeItemThroughFace(slot, stack, direction)) {
                return false;
            }
        }
        return true;
    }
}
