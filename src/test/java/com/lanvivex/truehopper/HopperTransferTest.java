/*
 * Checks how a hopper pushes items down, pulls them from above, and which items its slots accept
 * once the mod's disabled flags and filters apply. Targets include chests, other hoppers, worldly
 * containers with per-face rules, item handler capabilities and item entities. Each test places
 * blocks around the hopper at HOPPER_POS, ticks the server level and reads slot contents. The last
 * test calls the slot and transfer math directly.
 */
package com.lanvivex.truehopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.lanvivex.truehopper.math.CarouselMath;
import com.lanvivex.truehopper.math.TransferMath;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class HopperTransferTest extends Fixture {
    /** An item handler over a container, taking anything while it has room. */
    record Handler(Container items) implements IItemHandler {
        @Override public int getSlots() { return items.getContainerSize(); }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // An occupied slot refuses the whole stack and returns it unchanged, so the handler
            // holds at most one stack per slot.
            if (!items.getItem(slot).isEmpty()) return stack;
            if (!simulate) items.setItem(slot, stack.copy());
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // A simulated extract returns a sized copy and leaves the container untouched. A real
            // extract removes items through removeItem.
            return simulate ? items.getItem(slot).copyWithCount(Math.min(amount, items.getItem(slot).getCount())) : items.removeItem(slot, amount);
        }
    }

    /** Opens slots 1 and 2 downwards, and lets nothing be taken from slot 2. */
    static class SidedChest extends ChestBlockEntity implements WorldlyContainer {
        SidedChest(BlockPos pos) { super(pos, Blocks.CHEST.defaultBlockState()); }
        /**
         * From below, slot 0 is hidden and slot 2 can be filled but not emptied.
         */
        @Override public int[] getSlotsForFace(Direction side) { return side == Direction.DOWN ? new int[] {1, 2} : new int[0]; }
        @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) { return true; }
        @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) { return slot != 2; }
    }

    ChestBlockEntity below;

    void chestBelow() {
        below = chest(HOPPER_POS.below());
    }

    @Test
    void hopperFedByHopperPassesItemOnNextTick() {
        chestBelow();
        HopperBlockEntity feeder = place(level, new HopperBlockEntity(HOPPER_POS.above(), Blocks.HOPPER.defaultBlockState()));
        feeder.setItem(0, new ItemStack(Items.STONE));
        // On tick 1 the feeder moves its stone into the hopper; on tick 2 the hopper pushes it on
        // into the chest.
        tick(1);
        // The game would hold the item 8 ticks in the fed hopper; here it goes on at once.
        tick(1);
        assertEquals(1, below.getItem(0).getCount());
        assertTrue(hopper.isEmpty());
    }

    @Test
    void setCooldownShortensOnlyTwoToEight() {
        chestBelow();
        hopper.setItem(0, new ItemStack(Items.STONE, 2));
        hopper.setCooldown(9);
        // A cooldown of 9 is kept as is: nothing moves for 8 ticks and the first stone lands on
        // tick 9. A cooldown of 8 is shortened, so the second stone arrives within 5 ticks.
        tick(8);
        assertTrue(below.isEmpty());
        tick(1);
        assertEquals(1, below.getItem(0).getCount());
        hopper.setCooldown(8);
        tick(5);
        assertEquals(2, below.getItem(0).getCount());
    }

    @Test
    void noMoveOnClientOrWhenDisabledByRedstone() {
        chestBelow();
        hopper.setItem(0, new ItemStack(Items.STONE));
        // The ENABLED property set to false, as redstone sets it, blocks all pushing.
        level.setBlock(HOPPER_POS, hopper.getBlockState().setValue(HopperBlock.ENABLED, false), 3);
        tick(3);
        assertTrue(below.isEmpty());

        // This hopper and chest live in the client level, where a tick moves no items.
        HopperBlockEntity client = place(session.clientLevel, new HopperBlockEntity(HOPPER_POS, Blocks.HOPPER.defaultBlockState()));
        ChestBlockEntity clientBelow = place(session.clientLevel, new ChestBlockEntity(HOPPER_POS.below(), Blocks.CHEST.defaultBlockState()));
        client.setItem(0, new ItemStack(Items.STONE));
        session.clientLevel.tick();
        assertTrue(clientBelow.isEmpty());
    }

    @Test
    void pushesOneItemPerTickInRotation() {
        chestBelow();
        hopper.setItem(0, new ItemStack(Items.STONE, 2));
        hopper.setItem(2, new ItemStack(Items.DIAMOND, 2));
        hopper.setItem(3, new ItemStack(Items.IRON_INGOT));
        hopper.setItem(4, new ItemStack(Items.ENDER_PEARL));
        access().truehopper$setSlotDisabled(3, true);
        List<Integer> moved = new ArrayList<>();
        // One item moves per turn, from slot 0 up to slot 4 and then back to 0. The running totals
        // are 1 (stone), 1, 2 (diamond), 2, 3 (pearl), 4 (stone), 4.
        for (int i = 0; i < 7; i++) {
            tick(1);
            moved.add(below.getItem(0).getCount() + below.getItem(1).getCount() + below.getItem(2).getCount());
        }
        // Slot 1 is empty and slot 3 disabled without a filter: their turns move nothing.
        assertEquals(List.of(1, 1, 2, 2, 3, 4, 4), moved);
        assertEquals(List.of("2 minecraft:stone", "1 minecraft:diamond", "1 minecraft:ender_pearl"),
                List.of(below.getItem(0).toString(), below.getItem(1).toString(), below.getItem(2).toString()));
        // Disabled slot 3 keeps its iron ingot, since it has no filter.
        assertEquals(1, hopper.getItem(3).getCount());
    }

    @Test
    void pushesIntoItemHandlerUntilItRefuses() {
        SimpleContainer handled = new SimpleContainer(1);
        level.setCapability(Capabilities.ItemHandler.BLOCK, HOPPER_POS.below(), new Handler(handled));
        hopper.setItem(0, new ItemStack(Items.DIAMOND, 2));
        // The first diamond fills the handler's single slot. Later attempts are refused, so over 6
        // ticks one diamond stays in the hopper.
        tick(6);
        assertEquals(1, handled.getItem(0).getCount());
        assertEquals(1, hopper.getItem(0).getCount());
    }

    @Test
    void itemRefusedByContainerStaysInHopper() {
        HopperBlockEntity target = place(level, new HopperBlockEntity(HOPPER_POS.below(), Blocks.HOPPER.defaultBlockState()));
        // With every slot disabled and no filters, the target hopper accepts nothing.
        for (int slot = 0; slot < 5; slot++) {
            ((com.lanvivex.truehopper.api.TrueHopperAccess) target).truehopper$setSlotDisabled(slot, true);
        }
        hopper.setItem(0, new ItemStack(Items.STONE));
        tick(1);
        assertEquals(1, hopper.getItem(0).getCount());
        assertTrue(target.isEmpty());
    }

    @Test
    void pullsIntoFilteredThenSameThenEmptySlotAndTopsUp() {
        ChestBlockEntity above = chest(HOPPER_POS.above());
        above.setItem(0, new ItemStack(Items.DIAMOND, 3));
        above.setItem(1, new ItemStack(Items.STONE, 5));
        above.setItem(2, new ItemStack(Items.IRON_INGOT));
        above.setItem(3, new ItemStack(Items.DIAMOND, 2));
        access().truehopper$setSlotDisabled(0, true);
        // The filter sends diamonds to disabled slot 0, even though slot 0 is empty.
        access().truehopper$setFilter(0, new ItemStack(Items.DIAMOND));
        hopper.setItem(1, new ItemStack(Items.STONE));
        tick(3);
        // Both diamond stacks (3 + 2) end in filtered slot 0, the stone tops up slot 1's stone to
        // 6, and the iron takes the first empty enabled slot, 2.
        assertEquals(List.of("5 minecraft:diamond", "6 minecraft:stone", "1 minecraft:iron_ingot"),
                List.of(hopper.getItem(0).toString(), hopper.getItem(1).toString(), hopper.getItem(2).toString()));
        assertTrue(above.isEmpty());
    }

    @Test
    void fullHopperPullsNothing() {
        ChestBlockEntity above = chest(HOPPER_POS.above());
        above.setItem(0, new ItemStack(Items.STONE));
        for (int slot = 0; slot < 5; slot++) {
            // Disabled slots without filters take nothing, so a hopper with all five disabled
            // counts as full.
            access().truehopper$setSlotDisabled(slot, true);
        }
        tick(2);
        assertEquals(1, above.getItem(0).getCount());
    }

    @Test
    void pullsThroughBottomFaceOfWorldlyContainer() {
        SidedChest above = place(level, new SidedChest(HOPPER_POS.above()));
        above.setItem(0, new ItemStack(Items.STONE));
        above.setItem(2, new ItemStack(Items.IRON_INGOT));
        above.setItem(1, new ItemStack(Items.DIAMOND));
        tick(3);
        // Only slot 1, holding the diamond, can be pulled. Slot 0 is not exposed downward and slot
        // 2 forbids taking.
        assertEquals("1 minecraft:diamond", hopper.getItem(0).toString());
        assertEquals(List.of(1, 0, 1), List.of(above.getItem(0).getCount(), above.getItem(1).getCount(), above.getItem(2).getCount()));
    }

    @Test
    void pullsFromItemHandlerAbove() {
        SimpleContainer handled = new SimpleContainer(2);
        handled.setItem(0, new ItemStack(Items.STONE, 3));
        handled.setItem(1, new ItemStack(Items.STONE, 2));
        level.setCapability(Capabilities.ItemHandler.BLOCK, HOPPER_POS.above(), new Handler(handled));
        tick(1);
        // Both handler stacks (3 + 2) arrive in one tick and stack in slot 0.
        assertEquals(5, hopper.getItem(0).getCount());
        assertTrue(handled.isEmpty());
    }

    @Test
    void picksUpItemEntitiesUnlessFullBlockAbove() {
        // One item entity lies above the hopper's block and one inside it, at y 64.8.
        ItemEntity first = new ItemEntity(level, 0.5, 65.2, 0.5, new ItemStack(Items.STONE, 2));
        ItemEntity second = new ItemEntity(level, 0.5, 64.8, 0.5, new ItemStack(Items.STONE, 3));
        level.addFreshEntity(first);
        level.addFreshEntity(second);
        // Stone above the hopper stops pickup for both entities. A beehive there does not, and
        // both stacks then merge into slot 0.
        level.setBlock(HOPPER_POS.above(), Blocks.STONE.defaultBlockState(), 3);
        tick(2);
        assertTrue(hopper.isEmpty());
        level.setBlock(HOPPER_POS.above(), Blocks.BEEHIVE.defaultBlockState(), 3);
        tick(1);
        assertEquals(5, hopper.getItem(0).getCount());
        assertTrue(first.isRemoved() && second.isRemoved());
    }

    @Test
    void slotRulesWrapClampAndMatchByComponents() {
        // nextSlot wraps 4 to 0 for 5 slots, and a negative start still gives a slot in 0..4.
        assertEquals(0, CarouselMath.nextSlot(4, 5));
        assertEquals(3, CarouselMath.nextSlot(-3, 5));
        // Negative or over-full inputs clamp to 0 instead of going negative.
        assertEquals(0, TransferMath.calculateMaxCapacity(-3, 16));
        assertEquals(0, TransferMath.calculateAvailableSpace(64, 16, 20));
        assertEquals(0, TransferMath.calculateTransferAmount(-2, 5));
        assertTrue(TransferMath.isSlotFull(64, 16, 16));
        assertFalse(TransferMath.isSlotFull(64, 16, 15));

        access().truehopper$setSlotDisabled(2, true);
        assertFalse(hopper.canPlaceItem(2, new ItemStack(Items.STONE)));
        access().truehopper$setFilter(2, named(new ItemStack(Items.STONE, 7), "a"));
        // The filter is matched by item and components, not by count. Stone named "a" fits
        // whatever its count; a different name or no name is refused. Enabled slot 1 accepts
        // anything.
        assertTrue(hopper.canPlaceItem(2, named(new ItemStack(Items.STONE, 3), "a")));
        assertFalse(hopper.canPlaceItem(2, named(new ItemStack(Items.STONE), "b")));
        assertFalse(hopper.canPlaceItem(2, new ItemStack(Items.STONE)));
        assertTrue(hopper.canPlaceItem(1, new ItemStack(Items.DIAMOND)));
    }
}
