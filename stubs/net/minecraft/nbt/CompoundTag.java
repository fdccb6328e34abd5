// Stand-in for the game's CompoundTag: named values of the NBT types the mod stores.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class CompoundTag implements Tag {
    /** Values are Byte, Integer, String, int[] or a Tag. */
    private final Map<String, Object> values = new TreeMap<>();

    public void putByte(String key, byte value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putIntArray(String key, int[] value) { values.put(key, value); }
    /**
     * Returns the tag just stored, whereas the game's put returns the tag the key held before, or
     * null.
     */
    public Tag put(String key, Tag value) { values.put(key, value); return value; }

    public boolean isEmpty() { return values.isEmpty(); }

    /** Whether the key holds a value of the given tag type. */
    public boolean contains(String key, int type) {
        Object value = values.get(key);
        // The game's type 99, meaning any number, matches no value here, since typeOf never
        // returns it.
        return value != null && typeOf(value) == type;
    }

    private static int typeOf(Object value) {
        if (value instanceof Tag tag) return tag.getId();
        if (value instanceof Byte) return TAG_BYTE;
        if (value instanceof Integer) return TAG_INT;
        if (value instanceof String) return TAG_STRING;
        return TAG_INT_ARRAY;
    }

    public byte getByte(String key) { return values.get(key) instanceof Number n ? n.byteValue() : 0; }
    public int getInt(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public int[] getIntArray(String key) { return values.get(key) instanceof int[] array ? array : new int[0]; }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }

    /** The list under the key, or an empty one when it is missing. */
    public ListTag getList(String key, int elementType) {
        // elementType is ignored, so a list of another element type comes back as it is, where the
        // game gives an empty list.
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key,
                value instanceof Tag tag ? tag.copy() : value instanceof int[] array ? array.clone() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.keySet().equals(values.keySet())
                && values.keySet().stream().allMatch(key -> Arrays.deepEquals(new Object[] {values.get(key)}, new Object[] {tag.values.get(key)}));
    }

    @Override public int hashCode() { return values.keySet().hashCode(); }
}
