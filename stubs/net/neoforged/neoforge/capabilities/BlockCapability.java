// Stand-in for NeoForge's BlockCapability: a named capability looked up by position and context.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;

public record BlockCapability<T, C>(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
    public static <T, C> BlockCapability<T, C> createSided(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name, typeClass, contextClass);
    }
}
