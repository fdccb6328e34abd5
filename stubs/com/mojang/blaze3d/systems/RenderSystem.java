// Stand-in for the game's RenderSystem: no renderer runs here, so there is nothing to blend.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {
    }
}
