// Stand-in for the game's Items and item registry: the few items the example and tests use.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * Items live in this plain map, filled as the static fields below initialize, rather than in
     * the game's item registry; byId gives an empty Optional for any other id.
     */
    private static final Map<ResourceLocation, Item> BY_ID = new HashMap<>();

    public static final Item AIR = register("air", 64);
    public static final Item STONE = register("stone", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);

    private Items() {}

    private static Item register(String name, int maxStackSize) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Item item = new Item(id, maxStackSize);
        BY_ID.put(id, item);
        return item;
    }

    public static Optional<Item> byId(ResourceLocation id) {
        return Optional.ofNullable(BY_ID.get(id));
    }
}
