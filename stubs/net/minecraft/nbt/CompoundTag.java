// Stand-in for Minecraft's NBT compound: named short and string values; compares by content.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putShort(String key, short value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    /**
     * Only the string and short types match here, unlike Minecraft, whose any-numeric type id also
     * matches a numeric value.
     */
    public boolean contains(String key, int type) {
        Object value = values.get(key);
        return type == TAG_STRING ? value instanceof String : type == TAG_SHORT && value instanceof Short;
    }

    public Map<String, Object> entries() {
        return values;
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag that && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
