// Stand-in for the game's GuiGraphics: nothing is rendered; each call is recorded as a line,
// such as "sprite minecraft:x 10 20 18 18", so a run can read what was drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        drawn.add("sprite " + sprite + " " + x + " " + y + " " + width + " " + height);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        drawn.add("fake_item " + stack.getItem() + " " + x + " " + y);
    }

    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int color) {
        drawn.add("fill " + renderType.name() + " " + minX + " " + minY + " " + maxX + " " + maxY + " " + Integer.toHexString(color));
    }
}
