// Stand-in for the game's RenderType: a named way of drawing.
package net.minecraft.client.renderer;

public record RenderType(String name) {
    private static final RenderType GUI_GHOST_RECIPE_OVERLAY = new RenderType("gui_ghost_recipe_overlay");

    public static RenderType guiGhostRecipeOverlay() {
        return GUI_GHOST_RECIPE_OVERLAY;
    }
}
