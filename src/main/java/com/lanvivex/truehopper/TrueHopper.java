/*
 * Serves as the mod's entry point. The loader builds it with the mod event bus, and it adds a
 * listener that registers the three network payloads used by the hopper slot features. Slot
 * toggles and sync requests travel only from client to server. Filter updates are registered in
 * both directions, so the server can also push filter state to the player.
 */
package com.lanvivex.truehopper;

import com.lanvivex.truehopper.network.RequestHopperSyncPayload;
import com.lanvivex.truehopper.network.SetFilterPayload;
import com.lanvivex.truehopper.network.ToggleSlotPayload;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(TrueHopper.MOD_ID)
public class TrueHopper {

    public static final String MOD_ID = "truehopper";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TrueHopper(IEventBus modEventBus) {
        LOGGER.info("Initialized {} for NeoForge 1.21.1", MOD_ID);
        modEventBus.addListener(this::registerPayloads);
    }

    private void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // Each payload registered through this registrar is tied to this version string.
        final PayloadRegistrar registrar = event.registrar("1.0.0");
        
        // The handler lambdas pass the payload and context straight to each payload's static
        // handle method.
        registrar.playToServer(
                ToggleSlotPayload.TYPE,
                ToggleSlotPayload.STREAM_CODEC,
                (payload, context) -> ToggleSlotPayload.handle(payload, context)
        );
        
        registrar.playBidirectional(
                SetFilterPayload.TYPE,
                SetFilterPayload.STREAM_CODEC,
                (payload, context) -> SetFilterPayload.handle(payload, context)
        );

        registrar.playToServer(
                RequestHopperSyncPayload.TYPE,
                RequestHopperSyncPayload.STREAM_CODEC,
                (payload, context) -> RequestHopperSyncPayload.handle(payload, context)
        );
    }
}
