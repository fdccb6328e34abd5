// Stand-in for the game's MultiPlayerGameMode: a slot click runs on the client's menu and, as
// the click packet does, on the server's menu of the stand-in session, which then syncs back.
package net.minecraft.client.multiplayer;

import host.Session;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        if (player.containerMenu == null || player.containerMenu.containerId != containerId) {
            return;
        }
        player.containerMenu.clicked(slotId, mouseButton, clickType, player);
        ServerPlayer server = Session.current().serverPlayer;
        AbstractContainerMenu serverMenu = server.containerMenu;
        if (serverMenu != null && serverMenu.containerId == containerId) {
            serverMenu.clicked(slotId, mouseButton, clickType, server);
            serverMenu.broadcastChanges();
        }
    }
}
