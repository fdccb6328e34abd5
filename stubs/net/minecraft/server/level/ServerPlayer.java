// Stand-in for the game's ServerPlayer, paired with one client player. Opening a menu plays what
// the game's open-screen packet does on the client too: the client's menu and screen are made
// with the same container id, and the server menu syncs into that client menu.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.HopperScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /** The client's player that this server player's packets reach. */
    public final Player client;
    private int containerCounter;

    public ServerPlayer(Level level, Player client) {
        super(level);
        this.client = client;
    }

    public void openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        AbstractContainerMenu clientMenu = menu.getType().create(containerCounter, client.getInventory());
        client.containerMenu = clientMenu;
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu from, int slot, ItemStack stack) {
                if (client.containerMenu != null && client.containerMenu.containerId == from.containerId) {
                    client.containerMenu.setItem(slot, 0, stack);
                }
            }

            @Override
            public void sendDataChange(AbstractContainerMenu from, int id, int value) {
                if (client.containerMenu != null && client.containerMenu.containerId == from.containerId) {
                    client.containerMenu.setData(id, value);
                }
            }
        });
        this.containerMenu = menu;
        if (clientMenu instanceof HopperMenu hopperMenu) {
            Minecraft.getInstance().setScreen(new HopperScreen(hopperMenu, client.getInventory(), Component.literal("Hopper")));
        }
    }
}
