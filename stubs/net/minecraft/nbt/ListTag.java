// Stand-in for the game's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    /**
     * Any tag is accepted here, while the game's ListTag refuses one whose type differs from the
     * elements it already holds.
     */
    public boolean add(Tag tag) { return list.add(tag); }
    public int size() { return list.size(); }

    public CompoundTag getCompound(int index) {
        // A negative index throws here, whereas the game's ListTag returns an empty compound for
        // it as well.
        return index < list.size() && list.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override public boolean equals(Object other) { return other instanceof ListTag tag && tag.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
