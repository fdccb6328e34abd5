/*
 * Adds the client side of disabled hopper slots to the hopper screen. On opening, it copies any
 * filters found on the hopper slots' container into the menu, then asks the server for a sync.
 * Each background render draws a disabled-slot sprite over flagged slots, plus a faded filter item
 * on empty filtered ones. Clicks on hopper slots toggle the disabled flag or set a filter; the
 * change is applied to the menu at once and matching payloads are sent to the server.
 */
package com.lanvivex.truehopper.mixin;

import com.lanvivex.truehopper.api.TrueHopperAccess;
import com.lanvivex.truehopper.network.RequestHopperSyncPayload;
import com.lanvivex.truehopper.network.SetFilterPayload;
import com.lanvivex.truehopper.network.ToggleSlotPayload;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HopperScreen.class)
public abstract class HopperScreenMixin extends AbstractContainerScreen<HopperMenu> {
    /**
     * Reuses the vanilla crafter's disabled-slot sprite from the default namespace.
     */
    @Unique
    private static final ResourceLocation DISABLED_SLOT_SPRITE = ResourceLocation.withDefaultNamespace("container/crafter/disabled_slot");

    public HopperScreenMixin(HopperMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        
        // Slot 0 is the first hopper slot, and its container holds the hopper inventory behind the
        // screen. Filters already present there are copied into the menu before the sync request
        // below is sent.
        if (!this.menu.slots.isEmpty()) {
            Container container = this.menu.getSlot(0).container;
            if (container instanceof TrueHopperAccess containerAccess && this.menu instanceof TrueHopperAccess menuAccess) {
                for (int i = 0; i < HopperMenu.CONTAINER_SIZE; i++) {
                    if (containerAccess.truehopper$hasFilter(i)) {
                        menuAccess.truehopper$setFilter(i, containerAccess.truehopper$getFilter(i));
                    }
                }
            }
        }

        // The request carries this menu's containerId.
        PacketDistributor.sendToServer(new RequestHopperSyncPayload(this.menu.containerId));
    }

    /**
     * Injected at the end of renderBg, so the overlay is drawn on top of the vanilla background.
     */
    @Inject(method = "renderBg", at = @At("TAIL"))
    private void truehopper$renderDisabledSlots(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY, CallbackInfo ci) {
        for (int i = 0; i < HopperMenu.CONTAINER_SIZE; i++) {
            if (this.menu instanceof TrueHopperAccess access && access.truehopper$isSlotDisabled(i)) {
                // Slot positions follow the hopper layout: the first item area starts 44 pixels
                // right of and 20 down from the screen origin, and slots are 18 apart, so slot 2
                // sits at leftPos+80. The 18x18 sprite is offset one pixel up and left to cover
                // the slot border.
                int slotX = this.leftPos + 44 + i * 18;
                int slotY = this.topPos + 20; 
                guiGraphics.blitSprite(DISABLED_SLOT_SPRITE, slotX - 1, slotY - 1, 18, 18);
                
                Slot slot = this.menu.slots.get(i);
                // The filter item is shown only while the slot is empty, under a translucent white
                // fill (alpha 0x60) that dims it into a placeholder.
                if (access.truehopper$hasFilter(i) && !slot.hasItem()) {
                    ItemStack filter = access.truehopper$getFilter(i);
                    RenderSystem.enableBlend();
                    guiGraphics.renderFakeItem(filter, slotX, slotY);
                    guiGraphics.fill(RenderType.guiGhostRecipeOverlay(), slotX, slotY, slotX + 16, slotY + 16, 0x60FFFFFF);
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left and right clicks are intercepted. The hit test uses the same layout as
        // rendering, with a 16x16 area per slot.
        if (button == 0 || button == 1) {
            for (int i = 0; i < HopperMenu.CONTAINER_SIZE; i++) {
                int slotX = this.leftPos + 44 + i * 18;
                int slotY = this.topPos + 20;
                if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
                    Slot slot = this.menu.slots.get(i);
                    TrueHopperAccess access = this.menu instanceof TrueHopperAccess menuAccess ? menuAccess : null;
                
                    boolean isSlotDisabled = access != null && access.truehopper$isSlotDisabled(i);
                    ItemStack cursorItem = this.menu.getCarried();
                    boolean cursorEmpty = cursorItem.isEmpty();

                    // Taking an item out with an empty cursor is left to vanilla, whether or not
                    // the slot is disabled.
                    if (cursorEmpty && slot.hasItem()) {
                        return super.mouseClicked(mouseX, mouseY, button);
                    }

                    // On a disabled slot with a filter, a matching cursor item goes through the
                    // normal click so it can be placed. Any other item is swallowed with a click
                    // sound and never reaches vanilla.
                    if (isSlotDisabled && !cursorEmpty && access != null && access.truehopper$hasFilter(i)) {
                        ItemStack filter = access.truehopper$getFilter(i);
                        if (ItemStack.isSameItemSameComponents(cursorItem, filter)) {
                            return super.mouseClicked(mouseX, mouseY, button);
                        } else {
                            if (this.minecraft != null) {
                                this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.5f));
                            }
                            return true; 
                        }
                    }

                    // Only left clicks change slot state; right clicks that reach this point fall
                    // through to vanilla.
                    if (button == 0) {
                        if (cursorEmpty) {
                            // An empty cursor toggles the slot. An enabled, empty slot becomes
                            // disabled, and a disabled slot loses its filter and is enabled again.
                            // The menu is updated first so the next render already shows the
                            // change, and the filter clear is sent before the toggle.
                            if (!isSlotDisabled) {
                                if (access != null) access.truehopper$setSlotDisabled(i, true);
                                PacketDistributor.sendToServer(new ToggleSlotPayload(i, true));
                                if (this.minecraft != null) this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.8f));
                                return true;
                            } else {
                                if (access != null) {
                                    access.truehopper$setFilter(i, ItemStack.EMPTY);
                                    access.truehopper$setSlotDisabled(i, false);
                                }
                                PacketDistributor.sendToServer(new SetFilterPayload(i, ItemStack.EMPTY));
                                PacketDistributor.sendToServer(new ToggleSlotPayload(i, false));
                                if (this.minecraft != null) this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                                return true;
                            }
                        } else if (isSlotDisabled) {
                            ItemStack filter = cursorItem.copyWithCount(1);
                            if (access != null) access.truehopper$setFilter(i, filter);
                            PacketDistributor.sendToServer(new SetFilterPayload(i, filter));
                            if (this.minecraft != null) this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.2f));
                            return true;
                        }
                    }
                }
            }
        }
        // Any click not handled above, including placing an item into an enabled slot, gets
        // vanilla's normal handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

}
