// Stand-in for the game's RenderSystem: no renderer runs here, so blending is only noted.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static boolean blend;

    private RenderSystem() {}

    public static void enableBlend() {
        blend = true;
    }
}
