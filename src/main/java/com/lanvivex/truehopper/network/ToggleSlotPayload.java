/*
 * Sets whether one hopper slot is disabled, on whichever side receives it, because the handler
 * does not check the packet's direction. It acts only when the player's open menu is both a
 * HopperMenu and a TrueHopperAccess. Afterwards it broadcasts the menu so the change reaches the
 * client.
 */
package com.lanvivex.truehopper.network;

import com.lanvivex.truehopper.api.TrueHopperAccess;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.HopperMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleSlotPayload(int slotId, boolean disabled) implements CustomPacketPayload {
    public static final Type<ToggleSlotPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("truehopper", "toggle_slot")
    );

    /**
     * The slot index is written as a VarInt and the flag as a boolean, and they are read back in
     * the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleSlotPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.slotId());
                buf.writeBoolean(payload.disabled());
            },
            buf -> new ToggleSlotPayload(buf.readVarInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final ToggleSlotPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player != null) {
                if (player.containerMenu instanceof HopperMenu menu && menu instanceof TrueHopperAccess access) {
                    int slotId = payload.slotId();
                    // The valid range comes from the container behind slot 0. With five slots, ids
                    // 0 to 4 pass, and 5 or -1 are ignored.
                    if (menu.slots.isEmpty() || slotId < 0 || slotId >= menu.getSlot(0).container.getContainerSize()) {
                        return;
                    }
                    access.truehopper$setSlotDisabled(slotId, payload.disabled());
                    menu.broadcastChanges();
                }
            }
        });
    }
}
