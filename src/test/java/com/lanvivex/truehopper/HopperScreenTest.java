/*
 * Checks the hopper screen and menus on both sides. Before each test, slot 4 of the server hopper
 * is disabled with an iron ingot filter, the chunk is sent, and the menu is opened for the server
 * player. Each test then acts through clicks, cursors, renders or raw payloads. Results are read
 * on the server through access() and on the client through the client menu cast to
 * TrueHopperAccess.
 */
package com.lanvivex.truehopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.lanvivex.truehopper.api.TrueHopperAccess;
import com.lanvivex.truehopper.network.RequestHopperSyncPayload;
import com.lanvivex.truehopper.network.SetFilterPayload;
import com.lanvivex.truehopper.network.ToggleSlotPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The hopper screen and menus, opened for the session's player as the game opens them. */
class HopperScreenTest extends Fixture {
    HopperScreen screen;
    AbstractContainerMenu clientMenu;
    TrueHopperAccess client;

    @BeforeEach
    void open() {
        // The slot is disabled before the filter is set, because the server ignores filter
        // requests for an enabled slot, as slot 1 shows in
        // serverIgnoresBadToggleAndFilterRequests.
        access().truehopper$setSlotDisabled(4, true);
        access().truehopper$setFilter(4, new ItemStack(Items.IRON_INGOT));
        session.sendChunk();
        session.serverPlayer.openMenu(hopper);
        // The tests assert right after each request, which shows the session delivers packets at
        // once: the client screen and menu exist as soon as openMenu returns.
        screen = (HopperScreen) session.minecraft.screen;
        clientMenu = session.clientPlayer.containerMenu;
        client = (TrueHopperAccess) clientMenu;
    }

    /** Left-clicks inside hopper slot i: the screen is 320x240 and the hopper window 176x133. */
    void click(int slot) {
        // x is 72 (the left margin, (320-176)/2) plus 44 to the first slot, plus 18 per slot, plus
        // 5 to land inside it. y is 53 ((240-133)/2, rounded down) plus 20 plus 5. Slot 2 gives
        // (157, 78).
        screen.mouseClicked(72 + 44 + 18 * slot + 5, 53 + 20 + 5, 0);
    }

    @Test
    void openingSyncsAndScreenAsksForResync() {
        assertTrue(client.truehopper$isSlotDisabled(4));
        assertEquals("1 minecraft:iron_ingot", client.truehopper$getFilter(4).toString());
        // The client copy is cleared so that the value seen after setScreen can only have come
        // from the resync request that initialising the screen sends.
        client.truehopper$setFilter(4, ItemStack.EMPTY);
        session.minecraft.setScreen(screen);
        assertEquals("1 minecraft:iron_ingot", client.truehopper$getFilter(4).toString());
    }

    @Test
    void clickTogglesSlotOnServer() {
        // An empty cursor on an enabled, empty slot disables it. A click on the disabled slot 4
        // enables it again and drops its filter on both sides.
        click(1);
        assertTrue(access().truehopper$isSlotDisabled(1));
        assertTrue(client.truehopper$isSlotDisabled(1));
        click(4);
        assertFalse(access().truehopper$isSlotDisabled(4));
        assertFalse(access().truehopper$hasFilter(4));
        assertFalse(client.truehopper$hasFilter(4));
    }

    @Test
    void clickWithItemSetsFilterAndKeepsCursor() {
        click(2);
        // Only the client cursor is set. The filter reaches the server as a request, so the server
        // takes nothing and the cursor keeps all 5 diamonds, while the filter stores a count of 1.
        clientMenu.setCarried(new ItemStack(Items.DIAMOND, 5));
        click(2);
        assertEquals("1 minecraft:diamond", access().truehopper$getFilter(2).toString());
        assertEquals("5 minecraft:diamond", clientMenu.getCarried().toString());
        assertTrue(hopper.getItem(2).isEmpty());
    }

    @Test
    void filteredSlotSwallowsOtherItemsAndTakesMatchingOnes() {
        clientMenu.setCarried(new ItemStack(Items.STONE, 3));
        // Both cursors are set here because placing items is a real slot click that the server
        // carries out.
        session.serverPlayer.containerMenu.setCarried(new ItemStack(Items.STONE, 3));
        click(4);
        assertTrue(hopper.getItem(4).isEmpty());
        // The refused stone plays a sound at pitch 0.5 and the slot stays empty.
        assertEquals(0.5f, session.minecraft.getSoundManager().played.get(0).pitch());
        clientMenu.setCarried(new ItemStack(Items.IRON_INGOT, 3));
        session.serverPlayer.containerMenu.setCarried(new ItemStack(Items.IRON_INGOT, 3));
        click(4);
        assertEquals("3 minecraft:iron_ingot", hopper.getItem(4).toString());
        assertEquals("3 minecraft:iron_ingot", clientMenu.getSlot(4).getItem().toString());
        clientMenu.setCarried(ItemStack.EMPTY);
        session.serverPlayer.containerMenu.setCarried(ItemStack.EMPTY);
        // With items in the slot, an empty cursor picks them up instead of toggling the slot, so
        // slot 4 stays disabled.
        click(4);
        assertTrue(hopper.getItem(4).isEmpty());
        assertTrue(access().truehopper$isSlotDisabled(4));
    }

    @Test
    void rendersDisabledSpriteAndGhostOnlyInEmptyFilteredSlot() {
        access().truehopper$setSlotDisabled(0, true);
        access().truehopper$setFilter(0, new ItemStack(Items.STONE));
        hopper.setItem(0, new ItemStack(Items.STONE));
        // The screen renders the client menu, so the server changes must be broadcast first.
        session.serverPlayer.containerMenu.broadcastChanges();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        // Slot 0 is at x 72+44-1 = 115 and y 53+20-1 = 72, and slot 4 is 4×18 further right at
        // 187. The ghost iron ingot and the 16×16 overlay are drawn only in slot 4, because slot 0
        // holds stone.
        assertEquals(List.of("sprite minecraft:container/crafter/disabled_slot 115 72 18 18",
                "sprite minecraft:container/crafter/disabled_slot 187 72 18 18",
                "fake_item minecraft:iron_ingot 188 73",
                "fill gui_ghost_recipe_overlay 188 73 204 89 60ffffff"), graphics.drawn);
    }

    @Test
    void shiftClickAndPlacingSkipDisabledSlotsUnlessFilterMatches() {
        AbstractContainerMenu server = session.serverPlayer.containerMenu;
        for (int slot = 0; slot < 4; slot++) {
            access().truehopper$setSlotDisabled(slot, true);
        }
        session.serverPlayer.getInventory().setItem(0, new ItemStack(Items.STONE, 2));
        session.serverPlayer.getInventory().setItem(1, new ItemStack(Items.IRON_INGOT, 2));
        // Menu indices 32 and 33 are hotbar slots 0 and 1 in the HopperMenu layout: 5 hopper
        // slots, then 27 inventory slots, then the hotbar. The stone finds no slot and stays. The
        // iron goes only to slot 4, whose filter matches.
        server.quickMoveStack(session.serverPlayer, 32);
        server.quickMoveStack(session.serverPlayer, 33);
        assertEquals("2 minecraft:stone", session.serverPlayer.getInventory().getItem(0).toString());
        assertEquals("2 minecraft:iron_ingot", hopper.getItem(4).toString());
        server.broadcastChanges();
        assertFalse(clientMenu.getSlot(0).mayPlace(new ItemStack(Items.STONE)));
        assertFalse(clientMenu.getSlot(4).mayPlace(new ItemStack(Items.STONE)));
        assertTrue(clientMenu.getSlot(4).mayPlace(new ItemStack(Items.IRON_INGOT)));
    }

    @Test
    void serverIgnoresBadToggleAndFilterRequests() {
        // Slot 5 is past the hopper's last slot (4), so the toggle changes nothing.
        PacketDistributor.sendToServer(new ToggleSlotPayload(5, true));
        PacketDistributor.sendToServer(new SetFilterPayload(1, new ItemStack(Items.STONE)));
        // A filter on an already filtered slot is not replaced. It must first be cleared with an
        // empty stack; then the 64 stone are stored as a count of 1, and the change is echoed to
        // the client.
        PacketDistributor.sendToServer(new SetFilterPayload(4, new ItemStack(Items.STONE)));
        assertFalse(access().truehopper$hasFilter(1));
        assertEquals("1 minecraft:iron_ingot", access().truehopper$getFilter(4).toString());
        PacketDistributor.sendToServer(new SetFilterPayload(4, ItemStack.EMPTY));
        PacketDistributor.sendToServer(new SetFilterPayload(4, new ItemStack(Items.STONE, 64)));
        assertEquals("1 minecraft:stone", access().truehopper$getFilter(4).toString());
        assertEquals("1 minecraft:stone", client.truehopper$getFilter(4).toString());
    }

    @Test
    void resyncAnswersOnlyForOpenMenu() {
        client.truehopper$setFilter(4, ItemStack.EMPTY);
        // Only the id of the player's open menu gets an answer, so the wrong id leaves the cleared
        // client filter empty.
        PacketDistributor.sendToServer(new RequestHopperSyncPayload(clientMenu.containerId + 1));
        assertFalse(client.truehopper$hasFilter(4));
        PacketDistributor.sendToServer(new RequestHopperSyncPayload(clientMenu.containerId));
        assertEquals("1 minecraft:iron_ingot", client.truehopper$getFilter(4).toString());
    }

    @Test
    void menuApiDefersToBlockEntityOnServerAndToSyncedCopiesOnClient() {
        // Through the server menu, writes land on the block entity. The client menu reads the
        // copies that broadcastChanges sends, and slot 7 there reads as enabled with no filter.
        TrueHopperAccess server = (TrueHopperAccess) session.serverPlayer.containerMenu;
        server.truehopper$setSlotDisabled(3, true);
        server.truehopper$setFilter(3, new ItemStack(Items.DIAMOND));
        assertEquals("1 minecraft:diamond", access().truehopper$getFilter(3).toString());
        session.serverPlayer.containerMenu.broadcastChanges();
        assertTrue(client.truehopper$isSlotDisabled(3));
        assertEquals("1 minecraft:diamond", client.truehopper$getFilter(3).toString());
        assertFalse(client.truehopper$isSlotDisabled(7));
        assertTrue(client.truehopper$getFilter(7).isEmpty());
    }
}
