// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative inventory tab with
// a title and a generator that lists its items (the icon is not kept: nothing is drawn).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Host-only. */
    public Component getDisplayName() {
        return this.displayName;
    }

    /** Host-only: runs the generator and returns the stacks it listed, in order. */
    public List<ItemStack> getDisplayItems() {
        List<ItemStack> items = new ArrayList<>();
        // Runs the generator on every call and keeps repeats and counts above one; vanilla builds
        // the list once and throws on both.
        this.displayItemsGenerator.accept(new ItemDisplayParameters(), items::add);
        return items;
    }

    public static class Builder {
        private Component displayName = Component.m_237113_("");
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        /** title. */
        public Builder m_257941_(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        /** icon. */
        public Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            return this;
        }

        /** displayItems. */
        public Builder m_257501_(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        /** build. */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What the tab is being built for (nothing the mod reads). */
    public record ItemDisplayParameters() {
    }

    @FunctionalInterface
    public interface Output {
        /** Host-facing: receives one listed stack. */
        void accept(ItemStack stack);

        /** accept(item): lists one of the item. */
        default void m_246326_(Item item) {
            accept(new ItemStack(item));
        }
    }
}
