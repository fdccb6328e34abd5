// Stand-in for the game's HolderLookup: the registries a save or a codec reads items through.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
