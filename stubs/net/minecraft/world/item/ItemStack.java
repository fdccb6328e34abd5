// Stand-in for the game's ItemStack: an item, a count and data components. The components are
// kept as a tag here, where the game has typed data components.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** Carries an empty stack as well, as an empty tag. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> buf.writeNbt(stack.isEmpty() ? new CompoundTag() : (CompoundTag) stack.save(buf.registryAccess(), new CompoundTag())),
            buf -> parse(buf.registryAccess(), buf.readNbt()).orElse(EMPTY));

    private final Item item;
    private int count;
    private final CompoundTag components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, new CompoundTag());
    }

    private ItemStack(Item item, int count, CompoundTag components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    /** The stack's data components; changing the returned tag changes the stack. */
    public CompoundTag getComponents() {
        return components;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    /** Takes up to amount items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack split = copyWithCount(taken);
        shrink(taken);
        return split;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() || count <= 0 ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem() && (first.isEmpty() || first.components.equals(second.components));
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack first, ItemStack second) {
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    /** Writes the id, count and components into the given tag. */
    public Tag save(HolderLookup.Provider registries, Tag outputTag) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = (CompoundTag) outputTag;
        tag.putString("id", item.toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) {
            tag.put("components", components.copy());
        }
        return tag;
    }

    /** Reads a saved stack; empty when the tag names no known item. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        if (!compound.contains("id", Tag.TAG_STRING)) {
            return Optional.empty();
        }
        return Items.byId(ResourceLocation.parse(compound.getString("id"))).filter(item -> item != Items.AIR)
                .map(item -> new ItemStack(item, compound.contains("count", Tag.TAG_INT) ? compound.getInt("count") : 1,
                        compound.getCompound("components").copy()));
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
