// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and an optional NBT
// tag. A stack of air or with a count of 0 or less is empty.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    /** EMPTY: the shared empty stack. */
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty. */
    public boolean m_41619_() {
        return this == f_41583_ || this.item == null || this.item == Items.f_41852_ || this.count <= 0;
    }

    /** getItem: air for an empty stack. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : this.item;
    }

    /** is(Item). */
    public boolean m_150930_(Item item) {
        return m_41720_() == item;
    }

    /** getCount: 0 for an empty stack. */
    public int m_41613_() {
        return m_41619_() ? 0 : this.count;
    }

    /** setCount. */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** shrink. */
    public void m_41774_(int amount) {
        m_41764_(this.count - amount);
    }

    /** getMaxStackSize: the item's limit. */
    public int m_41741_() {
        return m_41720_().maxStackSize();
    }

    /** copy: a new stack with the same item, count and a copy of the tag; empty gives EMPTY. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(this.item, this.count);
        if (this.tag != null) {
            copy.tag = this.tag.m_6426_();
        }
        return copy;
    }

    /** hasTag: a non-empty stack with a non-empty tag. */
    public boolean m_41782_() {
        return !m_41619_() && this.tag != null && !this.tag.m_128431_().isEmpty();
    }

    /** getTag: the stack's own tag (not a copy), or null. */
    @Nullable
    public CompoundTag m_41783_() {
        return this.tag;
    }

    /** setTag. */
    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * getOrCreateTagElement: the compound under {@code key} in the stack's tag, created (with the
     * tag itself) when missing. Changes to it change the stack.
     */
    public CompoundTag m_41698_(String key) {
        if (this.tag != null && this.tag.m_128441_(key) && this.tag.m_128423_(key) instanceof CompoundTag element) {
            return element;
        }
        CompoundTag element = new CompoundTag();
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        this.tag.m_128365_(key, element);
        return element;
    }

    /** getHoverName: the item's translated name. */
    public Component m_41786_() {
        // A custom name in the display tag is ignored here; vanilla shows it in place of the
        // item's name.
        return Component.m_237115_(m_41720_().getDescriptionId());
    }

    /** Host-only: the name followed by the item's tooltip lines, then the lines mods add. */
    public List<Component> getTooltipLines(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        // Forge lets mods add lines once the item's own are in.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    /** Host-only: the same item (count and tag ignored). */
    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_();
    }

    /** Host-only: the same item and equal tags, so the two stacks may merge. */
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) {
            return false;
        }
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    /** save(tag): the item id, count and tag (the host keeps container contents in its world file). */
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", ForgeRegistries.ITEMS.getKey(m_41720_()).toString());
        // Count is stored as an int here; vanilla writes a byte.
        out.m_128405_("Count", m_41613_());
        if (this.tag != null) {
            out.m_128365_("tag", this.tag.m_6426_());
        }
        return out;
    }

    /** of(tag): the stack that save wrote. */
    public static ItemStack m_41712_(CompoundTag in) {
        // A malformed tag throws here; vanilla's of catches the error and gives EMPTY.
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id"))), in.m_128451_("Count"));
        if (in.m_128441_("tag")) {
            stack.m_41751_(in.m_128469_("tag"));
        }
        return stack;
    }

    /** "count item", e.g. "3 bread". */
    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
