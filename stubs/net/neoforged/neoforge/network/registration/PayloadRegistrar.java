// Stand-in for NeoForge's PayloadRegistrar: records each payload's codec, handler and the
// directions it may travel, for the stand-in PacketDistributor.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Lacks playToClient and the configuration-phase methods of NeoForge's registrar.
 */
public class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Set<PacketFlow> flows) {}

    /** Every registered payload by its id. */
    public static final Map<ResourceLocation, Registration<?>> REGISTERED = new ConcurrentHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return register(type, reader, handler, Set.of(PacketFlow.SERVERBOUND));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        return register(type, reader, handler, Set.of(PacketFlow.SERVERBOUND, PacketFlow.CLIENTBOUND));
    }

    private <T extends CustomPacketPayload> PayloadRegistrar register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler, Set<PacketFlow> flows) {
        // The version is only stored here; NeoForge compares it with the other side's when they
        // connect.
        REGISTERED.put(type.id(), new Registration<>(version, reader, handler, flows));
        return this;
    }
}
