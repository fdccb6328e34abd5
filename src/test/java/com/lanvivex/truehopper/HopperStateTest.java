/*
 * Checks the state the mod keeps per hopper slot (a disabled flag and a filter stack) and how it
 * travels. The state is read and written through the block entity API, saved and loaded as NBT,
 * sent to the client block entity, and carried by the payloads the mod registers. It also checks
 * that the loader registered those payloads and applied the mixins without errors.
 */
package com.lanvivex.truehopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvivex.truehopper.api.TrueHopperAccess;

import host.Loader;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class HopperStateTest extends Fixture {
    @Test
    void loaderRegistersPayloadsAndAppliesMixins() {
        // set_filter is the only payload registered both ways, because the server echoes filter
        // changes back to the client.
        Map<String, Set<PacketFlow>> flows = Map.of(
                "toggle_slot", Set.of(PacketFlow.SERVERBOUND),
                "set_filter", Set.of(PacketFlow.SERVERBOUND, PacketFlow.CLIENTBOUND),
                "request_hopper_sync", Set.of(PacketFlow.SERVERBOUND));
        flows.forEach((path, expected) -> {
            PayloadRegistrar.Registration<?> registration = PayloadRegistrar.REGISTERED.get(ResourceLocation.fromNamespaceAndPath("truehopper", path));
            assertEquals(expected, registration.flows());
            assertEquals("1.0.0", registration.version());
        });
        // Loader collects errors thrown while mixing classes; an empty list means every mixin
        // applied.
        assertTrue(Loader.TRANSFORM_ERRORS.isEmpty());
        assertTrue((Object) hopper instanceof TrueHopperAccess);
        assertTrue((Object) new HopperMenu(1, new Inventory(session.clientPlayer)) instanceof TrueHopperAccess);
    }

    @Test
    void apiReadsAndChangesSlotsOnBlockEntity() {
        access().truehopper$setSlotDisabled(4, true);
        // The filter keeps a copy with count 1, as the assertion shows for 9 diamonds.
        access().truehopper$setFilter(4, new ItemStack(Items.DIAMOND, 9));
        assertTrue(access().truehopper$isSlotDisabled(4));
        assertEquals("1 minecraft:diamond", access().truehopper$getFilter(4).toString());
        access().truehopper$setSlotDisabled(4, false);
        // Enabling a slot drops its filter.
        assertFalse(access().truehopper$hasFilter(4));
        access().truehopper$setSlotDisabled(5, true);
        // Slot 5 and slot -1 fall outside 0..4: the setters change nothing and the getters give
        // false and an empty stack.
        access().truehopper$setFilter(-1, new ItemStack(Items.STONE));
        assertFalse(access().truehopper$isSlotDisabled(5));
        assertTrue(access().truehopper$getFilter(-1).isEmpty());
    }

    @Test
    void saveAndLoadKeepSlotsFiltersAndRotation() {
        access().truehopper$setSlotDisabled(1, true);
        access().truehopper$setSlotDisabled(3, true);
        access().truehopper$setFilter(3, named(new ItemStack(Items.STONE), "a"));
        chest(HOPPER_POS.below());
        hopper.setItem(2, new ItemStack(Items.DIAMOND));
        // With slot 1 disabled and slots 0 and 1 empty, the diamond in slot 2 is the only item
        // pushed into the chest below. That makes TrueHopperLastPushedSlot 2.
        tick(3);
        CompoundTag saved = hopper.saveWithoutMetadata(level.registryAccess());
        HopperBlockEntity loaded = new HopperBlockEntity(HOPPER_POS, Blocks.HOPPER.defaultBlockState());
        loaded.loadWithComponents(saved, level.registryAccess());
        // A full round trip gives an equal tag: slots, filters and rotation all survive.
        assertEquals(saved, loaded.saveWithoutMetadata(level.registryAccess()));
        assertEquals(2, saved.getInt("TrueHopperLastPushedSlot"));
        assertTrue(ItemStack.isSameItemSameComponents(named(new ItemStack(Items.STONE), "a"), ((TrueHopperAccess) loaded).truehopper$getFilter(3)));
    }

    @Test
    void fiveZeroOneEntriesReadAsMaskElseAsIndices() {
        CompoundTag tag = new CompoundTag();
        // Exactly five entries, each 0 or 1, are read as a mask with one entry per slot.
        tag.putIntArray("TrueHopperDisabled", new int[] {0, 1, 0, 0, 1});
        assertEquals(List.of(false, true, false, false, true), disabledAfterLoading(tag));
        // Any other array is read as slot indices: 7 is out of range and dropped. {1, 0} has two
        // entries, so it disables slots 1 and 0.
        tag.putIntArray("TrueHopperDisabled", new int[] {0, 1, 2, 3, 7});
        assertEquals(List.of(true, true, true, true, false), disabledAfterLoading(tag));
        tag.putIntArray("TrueHopperDisabled", new int[] {1, 0});
        assertEquals(List.of(true, true, false, false, false), disabledAfterLoading(tag));
    }

    private List<Boolean> disabledAfterLoading(CompoundTag tag) {
        // The same hopper is loaded each time. Slot 4 reads false after the second tag, which
        // shows that loading replaces the earlier state and does not add to it.
        hopper.loadWithComponents(tag, level.registryAccess());
        return List.of(access().truehopper$isSlotDisabled(0), access().truehopper$isSlotDisabled(1),
                access().truehopper$isSlotDisabled(2), access().truehopper$isSlotDisabled(3), access().truehopper$isSlotDisabled(4));
    }

    @Test
    void clientBlockEntityFollowsServerWithoutRotation() {
        access().truehopper$setSlotDisabled(0, true);
        access().truehopper$setFilter(0, new ItemStack(Items.DIAMOND));
        CompoundTag updateTag = hopper.getUpdateTag(level.registryAccess());
        // 3 is the NBT int tag type. The rotation slot stays out of the client update tag.
        assertFalse(updateTag.contains("TrueHopperLastPushedSlot", 3));
        session.sendChunk();
        TrueHopperAccess client = (TrueHopperAccess) session.clientLevel.getBlockEntity(HOPPER_POS);
        assertTrue(client.truehopper$isSlotDisabled(0));
        assertEquals("1 minecraft:diamond", client.truehopper$getFilter(0).toString());

        // No chunk is resent here: each server setter pushes its change to the client at once, and
        // enabling slot 0 clears the client filter too.
        access().truehopper$setSlotDisabled(0, false);
        access().truehopper$setSlotDisabled(2, true);
        assertFalse(client.truehopper$isSlotDisabled(0));
        assertFalse(client.truehopper$hasFilter(0));
        assertTrue(client.truehopper$isSlotDisabled(2));
    }
}
