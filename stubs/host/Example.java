// Stand-in host: the README's example. Boots the loader (which loads the mod), builds a chest
// over a hopper over a chest, ticks, then opens the hopper screen and clicks in it.
package host;

import com.lanvivex.truehopper.api.TrueHopperAccess;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws Exception {
        // The loader boots before this class names a game class: one loaded earlier stays unmixed.
        Loader.boot();
        Demo.run();
    }

    private static final class Demo {
    static void run() throws Exception {
        Session session = Session.start();
        Level level = session.serverLevel;
        BlockPos hopperPos = new BlockPos(0, 64, 0);
        ChestBlockEntity top = place(level, new ChestBlockEntity(hopperPos.above(), Blocks.CHEST.defaultBlockState()));
        HopperBlockEntity hopper = place(level, new HopperBlockEntity(hopperPos, Blocks.HOPPER.defaultBlockState()));
        ChestBlockEntity bottom = place(level, new ChestBlockEntity(hopperPos.below(), Blocks.CHEST.defaultBlockState()));
        top.setItem(0, new ItemStack(Items.STONE, 3));
        top.setItem(1, new ItemStack(Items.DIAMOND, 2));
        top.setItem(2, new ItemStack(Items.IRON_INGOT, 1));
        session.sendChunk();

        for (int tick = 1; tick <= 12; tick++) {
            level.tick();
            System.out.println("tick " + tick + ": hopper " + contents(hopper) + ", lower chest " + contents(bottom));
        }

        session.serverPlayer.openMenu(hopper);
        HopperScreen screen = (HopperScreen) session.minecraft.screen;
        int slotX = (screen.width - 176) / 2 + 44 + 3 * 18 + 8;
        int slotY = (screen.height - 133) / 2 + 20 + 8;
        screen.mouseClicked(slotX, slotY, 0);
        System.out.println("clicked hopper slot 3 with an empty cursor");
        session.clientPlayer.containerMenu.setCarried(new ItemStack(Items.DIAMOND, 5));
        screen.mouseClicked(slotX, slotY, 0);
        System.out.println("clicked it again holding " + session.clientPlayer.containerMenu.getCarried());

        TrueHopperAccess access = (TrueHopperAccess) hopper;
        for (int slot = 0; slot < 5; slot++) {
            System.out.println("server hopper slot " + slot + ": disabled " + access.truehopper$isSlotDisabled(slot)
                    + ", filter " + (access.truehopper$hasFilter(slot) ? access.truehopper$getFilter(slot) : "none"));
        }
        // Unlike the game's GuiGraphics, this one needs no client or buffers and draws nothing; it
        // only records each call in drawn.
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        graphics.drawn.forEach(call -> System.out.println("drawn: " + call));
    }
    }

    private static <T extends net.minecraft.world.level.block.entity.BlockEntity> T place(Level level, T blockEntity) {
        level.setBlock(blockEntity.getBlockPos(), blockEntity.getBlockState(), 3);
        level.setBlockEntity(blockEntity);
        return blockEntity;
    }

    private static String contents(Container container) {
        StringBuilder out = new StringBuilder("[");
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (!container.getItem(slot).isEmpty()) {
                out.append(out.length() > 1 ? ", " : "").append(container.getItem(slot));
            }
        }
        return out.append(']').toString();
    }
}
