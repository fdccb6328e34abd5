// Stand-in for NeoForge's PacketDistributor: encodes a payload with its registered codec, decodes
// it on the other side of the stand-in session and calls its handler there.
package net.neoforged.neoforge.network;

import host.Session;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * Delivers at once, on the calling thread, to the session's server player; the game sends it
     * over the client's connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(Session.current().serverPlayer, PacketFlow.SERVERBOUND, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player.client, PacketFlow.CLIENTBOUND, payload, payloads);
    }

    private static void deliver(Player receiver, PacketFlow flow, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(receiver, flow, payload);
        for (CustomPacketPayload next : payloads) {
            deliver(receiver, flow, next);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Player receiver, PacketFlow flow, T payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null || !registration.flows().contains(flow)) {
            throw new IllegalStateException("payload " + payload.type().id() + " is not registered " + flow);
        }
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registration.codec();
        // Encoding and decoding share one buffer with no network between them.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        codec.encode(buf, payload);
        T received = codec.decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        IPayloadHandler<T> handler = registration.handler();
        // This context gives only the player and the direction; the game's also exposes the
        // connection and replies.
        handler.handle(received, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            @Override public PacketFlow flow() { return flow; }
        });
    }
}
