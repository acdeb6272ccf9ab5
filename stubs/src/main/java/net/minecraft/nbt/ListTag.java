// Stand-in for Minecraft's net.minecraft.nbt.ListTag: a list of tags that all have one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();
    private byte type;

    /** The type id of the elements, 0 while the list is empty. */
    public byte getElementType() {
        return type;
    }

    @Override
    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        checkType(tag);
        return values.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        values.add(index, tag);
        type = tag.m_7060_();
    }

    @Override
    public Tag remove(int index) {
        Tag removed = values.remove(index);
        if (values.isEmpty()) {
            type = 0;
        }
        return removed;
    }

    private void checkType(Tag tag) {
        Objects.requireNonNull(tag, "Null tag in a list");
        if (type != 0 && tag.m_7060_() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of type " + type);
        }
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag value : values) {
            copy.add(value.m_6426_());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            out.append(i == 0 ? "" : ",").append(values.get(i));
        }
        return out.append(']').toString();
    }
}
