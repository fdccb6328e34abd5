/*
 * Carries one filter slot change in either direction and handles it by which side received it. The
 * server changes a filter only for a slot that is in range and reported disabled. It writes to the
 * container's access, copies the change onto the menu when that is a separate access object, marks
 * the container changed and broadcasts the menu. The client writes the sent stack straight onto
 * its open menu, which is how the sync replies reach the screen.
 */
package com.lanvivex.truehopper.network;

import com.lanvivex.truehopper.api.TrueHopperAccess;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetFilterPayload(int slotId, ItemStack filter) implements CustomPacketPayload {
    public static final Type<SetFilterPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("truehopper", "set_filter")
    );

    /**
     * OPTIONAL_STREAM_CODEC accepts an empty stack, which is how a cleared filter is sent. The
     * registry-aware buffer is needed to encode item data.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetFilterPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            SetFilterPayload::slotId,
            ItemStack.OPTIONAL_STREAM_CODEC,
            SetFilterPayload::filter,
            SetFilterPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SetFilterPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player != null) {
                if (player.containerMenu instanceof HopperMenu menu) {
                    if (context.flow() == PacketFlow.SERVERBOUND) {
                        Container container = menu.getSlot(0).container;
                        TrueHopperAccess access = null;
                        // The container's access is preferred over the menu's. When both exist,
                        // the menu's copy is updated separately below.
                        if (container instanceof TrueHopperAccess cAccess) {
                            access = cAccess;
                        } else if (menu instanceof TrueHopperAccess mAccess) {
                            access = mAccess;
                        }

                        // For example, slot 5 on a five-slot container fails this range check, and
                        // the payload is ignored.
                        boolean validSlot = container != null
                                && payload.slotId() >= 0
                                && payload.slotId() < container.getContainerSize();
                        if (access != null && validSlot && access.truehopper$isSlotDisabled(payload.slotId())) {
                            if (payload.filter().isEmpty()) {
                                access.truehopper$setFilter(payload.slotId(), ItemStack.EMPTY);
                                if (menu instanceof TrueHopperAccess mAccess && mAccess != access) {
                                    mAccess.truehopper$setFilter(payload.slotId(), ItemStack.EMPTY);
                                }
                            } else {
                                // A slot that already holds a filter keeps it. To replace a
                                // filter, the client must first send an empty stack to clear it.
                                if (!access.truehopper$hasFilter(payload.slotId())) {
                                    // Only one item is stored, so a sent stack of 16 items becomes
                                    // a filter of 1.
                                    ItemStack copy = payload.filter().copyWithCount(1);
                                    access.truehopper$setFilter(payload.slotId(), copy);
                                    if (menu instanceof TrueHopperAccess mAccess && mAccess != access) {
                                        mAccess.truehopper$setFilter(payload.slotId(), copy);
                                    }
                                }
                            }
                            if (container != null) {
                                container.setChanged();
                            }
                            menu.broadcastChanges();
                        }
                    } else {
                        // On the client, the slot and stack are applied as sent, with no range or
                        // disabled check.
                        if (menu instanceof TrueHopperAccess access) {
                            access.truehopper$setFilter(payload.slotId(), payload.filter());
                        }
                    }
                }
            }
        });
    }
}
