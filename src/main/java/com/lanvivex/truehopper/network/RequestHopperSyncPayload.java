/*
 * Answers a client's request for the filter contents of its open hopper screen. On the server's
 * main thread, it checks that the player's open menu is a HopperMenu with the id that was sent. It
 * then looks for filter access on the menu first and on the container behind slot 0 second. It
 * replies with one SetFilterPayload per hopper slot, so the client can rebuild every filter entry
 * in one round trip.
 */
package com.lanvivex.truehopper.network;

import com.lanvivex.truehopper.api.TrueHopperAccess;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestHopperSyncPayload(int containerId) implements CustomPacketPayload {
    public static final Type<RequestHopperSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("truehopper", "request_hopper_sync")
    );

    /**
     * The menu id is sent as a VarInt, so a small id such as 3 takes one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestHopperSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.containerId()),
            buf -> new RequestHopperSyncPayload(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final RequestHopperSyncPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                // A request naming an older menu id gets no reply, so replies do not reach a
                // screen the player has since replaced.
                if (player.containerMenu instanceof HopperMenu menu && menu.containerId == payload.containerId) {
                    TrueHopperAccess access = null;
                    if (menu instanceof TrueHopperAccess mAccess) {
                        access = mAccess;
                    } else if (!menu.slots.isEmpty()) {
                        Container container = menu.getSlot(0).container;
                        if (container instanceof TrueHopperAccess cAccess) {
                            access = cAccess;
                        }
                    }

                    // Every slot gets a reply, even when no access was found. In that case EMPTY
                    // is sent, which clears the client's old filters as well.
                    for (int i = 0; i < HopperMenu.CONTAINER_SIZE; i++) {
                        ItemStack filter = access != null ? access.truehopper$getFilter(i) : ItemStack.EMPTY;
                        PacketDistributor.sendToPlayer(serverPlayer, new SetFilterPayload(i, filter));
                    }
                }
            }
        });
    }
}
