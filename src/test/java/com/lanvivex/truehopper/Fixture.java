/*
 * Gives each test a freshly started session whose server level holds a hopper block entity at
 * HOPPER_POS, plus helpers the tests share. place puts down a block and then its block entity,
 * chest builds one at a given spot, access views the hopper through the mod's interface, tick
 * advances the server level and named gives a stack a custom name. JUnit makes a new instance for
 * each test method by default, so each test gets its own session.
 */
package com.lanvivex.truehopper;

import com.lanvivex.truehopper.api.TrueHopperAccess;

import host.Session;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

/** A new session with a server hopper at HOPPER_POS, as the tests build it. */
abstract class Fixture {
    static final BlockPos HOPPER_POS = new BlockPos(0, 64, 0);
    final Session session;
    final Level level;
    final HopperBlockEntity hopper;

    Fixture() {
        try {
            // Session.start throws checked exceptions. Wrapping them lets the constructor declare
            // none, and a failed start then fails the test that needed it.
            session = Session.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        level = session.serverLevel;
        hopper = place(level, new HopperBlockEntity(HOPPER_POS, Blocks.HOPPER.defaultBlockState()));
    }

    static <T extends BlockEntity> T place(Level level, T blockEntity) {
        level.setBlock(blockEntity.getBlockPos(), blockEntity.getBlockState(), 3);
        level.setBlockEntity(blockEntity);
        return blockEntity;
    }

    ChestBlockEntity chest(BlockPos pos) {
        return place(level, new ChestBlockEntity(pos, Blocks.CHEST.defaultBlockState()));
    }

    TrueHopperAccess access() {
        // The cast succeeds because the mod mixes TrueHopperAccess into HopperBlockEntity, which
        // HopperStateTest checks.
        return (TrueHopperAccess) hopper;
    }

    void tick(int times) {
        for (int i = 0; i < times; i++) {
            level.tick();
        }
    }

    static ItemStack named(ItemStack stack, String name) {
        // The same stack is changed and returned, so two stacks can differ only in this component,
        // as the filter tests need.
        stack.getComponents().putString("custom_name", name);
        return stack;
    }
}
