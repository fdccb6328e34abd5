// Stand-in for the game's Minecraft client: its player, level, open screen, game mode and
// sound manager. No window exists; screens are laid out on a fixed 320x240 area.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;
    public final Player player;
    public final Level level;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    private final SoundManager soundManager = new SoundManager();
    public Screen screen;

    public Minecraft(Level level, Player player) {
        this.level = level;
        this.player = player;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, 320, 240);
        }
    }
}
