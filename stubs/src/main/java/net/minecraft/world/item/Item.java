// Stand-in for Minecraft's net.minecraft.world.item.Item: an item type with its max stack size and
// food flag; the use / use-on / tooltip hooks the mod's wands override.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class Item {
    private final int maxStackSize;
    @Nullable
    private final FoodProperties foodProperties;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.foodProperties = properties.foodProperties;
    }

    /**
     * useOn: right-click on a block with this item. Plain items do nothing.
     */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * use: right-click in the air with this item. Plain items do nothing.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Food passes here too; vanilla starts eating when the player can eat and fails otherwise.
        return new InteractionResultHolder<>(InteractionResult.PASS);
    }

    /**
     * appendHoverText: lines added under the name in the tooltip; none for plain items.
     */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** getDefaultInstance: a stack of one. */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** getFoodProperties: null for anything that is not food. */
    @Nullable
    public FoodProperties m_41473_() {
        return this.foodProperties;
    }

    int maxStackSize() {
        return this.maxStackSize;
    }

    /**
     * Host-only: the translation key, "item.<namespace>.<path>" from the item's registry id.
     */
    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        // Block items get an item. key here too; vanilla gives them their block's key.
        return "item." + key.m_135827_() + "." + key.m_135815_();
    }

    /** The registry path, e.g. "diamond_sword". */
    @Override
    public String toString() {
        return ForgeRegistries.ITEMS.getKey(this).m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        @Nullable
        FoodProperties foodProperties;

        /** stacksTo. */
        public Item.Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** Host-only: marks the item as food (used by the vanilla item table in Items). */
        public Item.Properties food(FoodProperties foodProperties) {
            this.foodProperties = foodProperties;
            return this;
        }
    }
}
