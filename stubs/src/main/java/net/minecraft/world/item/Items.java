// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items. Loading this class
// registers them in ForgeRegistries.ITEMS: the constants the mod names, the container and stone
// block items the host places, a modest set of common items a loot profile names, and the TaCZ
// base items (tacz:modern_kinetic_gun, tacz:ammo, tacz:ammo_box, tacz:attachment) as plain items.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers each item in ForgeRegistries.ITEMS as the class loads: the constant fields first, with
 * air first of all, then the static block. Unlike the game's Items, which registers every vanilla
 * item, only this subset exists here, and many of these items are plain Item objects rather than
 * their own item classes.
 */
public final class Items {
    /** AIR: the registry's default item; a stack of it is empty. */
    public static final Item f_41852_ = register("minecraft:air", new Item(new Item.Properties()));
    /** TORCH */
    public static final Item f_42000_ = register("minecraft:torch", new Item(new Item.Properties()));
    /** CHEST */
    public static final Item f_42009_ = register("minecraft:chest", new BlockItem(Blocks.f_50087_, new Item.Properties()));
    /** BARRIER */
    public static final Item f_42127_ = register("minecraft:barrier", new Item(new Item.Properties()));
    /** BREAD */
    public static final Item f_42406_ = register("minecraft:bread", new Item(food()));
    /** FLINT_AND_STEEL */
    public static final Item f_42409_ = register("minecraft:flint_and_steel", new Item(single()));
    /** BOW */
    public static final Item f_42411_ = register("minecraft:bow", new BowItem(single()));
    /** IRON_INGOT */
    public static final Item f_42416_ = register("minecraft:iron_ingot", new Item(new Item.Properties()));
    /** ENDER_PEARL */
    public static final Item f_42584_ = register("minecraft:ender_pearl", new Item(new Item.Properties().m_41487_(16)));

    static {
        register("minecraft:trapped_chest", new BlockItem(Blocks.f_50325_, new Item.Properties()));
        register("minecraft:barrel", new BlockItem(Blocks.f_50618_, new Item.Properties()));
        register("minecraft:stone", new BlockItem(Blocks.f_50069_, new Item.Properties()));
        for (String material : new String[] {"wooden", "stone", "iron", "golden", "diamond", "netherite"}) {
            register("minecraft:" + material + "_sword", new SwordItem(single()));
            register("minecraft:" + material + "_axe", new AxeItem(single()));
        }
        register("minecraft:crossbow", new CrossbowItem(single()));
        register("minecraft:trident", new TridentItem(single()));
        // The shield is a plain Item here, whereas the game gives it its own ShieldItem class;
        // only its stack limit of 1 matches.
        register("minecraft:shield", new Item(single()));
        register("minecraft:arrow", new Item(new Item.Properties()));
        register("minecraft:spectral_arrow", new Item(new Item.Properties()));
        register("minecraft:tipped_arrow", new Item(new Item.Properties()));

        for (String material : new String[] {"leather", "chainmail", "iron", "golden", "diamond", "netherite"}) {
            register("minecraft:" + material + "_helmet", new ArmorItem(EquipmentSlot.HEAD, single()));
            register("minecraft:" + material + "_chestplate", new ArmorItem(EquipmentSlot.CHEST, single()));
            register("minecraft:" + material + "_leggings", new ArmorItem(EquipmentSlot.LEGS, single()));
            register("minecraft:" + material + "_boots", new ArmorItem(EquipmentSlot.FEET, single()));
        }
        register("minecraft:turtle_helmet", new ArmorItem(EquipmentSlot.HEAD, single()));

        for (String food : new String[] {"apple", "golden_apple", "enchanted_golden_apple", "golden_carrot",
                "carrot", "baked_potato", "cooked_beef", "cooked_porkchop", "cooked_chicken", "cooked_mutton",
                "cooked_cod", "cooked_salmon", "cookie", "pumpkin_pie", "melon_slice", "sweet_berries"}) {
            register("minecraft:" + food, new Item(food()));
        }

        register("minecraft:potion", new PotionItem(single()));
        register("minecraft:splash_potion", new PotionItem(single()));
        register("minecraft:lingering_potion", new PotionItem(single()));

        for (String material : new String[] {"coal", "gold_ingot", "diamond", "emerald", "netherite_ingot",
                "netherite_scrap", "amethyst_shard", "nether_star", "gunpowder", "string", "stick", "leather",
                "feather", "bone", "redstone", "lapis_lazuli", "quartz", "experience_bottle"}) {
            register("minecraft:" + material, new Item(new Item.Properties()));
        }
        register("minecraft:ender_eye", new Item(new Item.Properties()));
        register("minecraft:snowball", new Item(new Item.Properties().m_41487_(16)));
        register("minecraft:egg", new Item(new Item.Properties().m_41487_(16)));
        register("minecraft:totem_of_undying", new Item(single()));
        register("minecraft:bucket", new Item(new Item.Properties().m_41487_(16)));
        register("minecraft:water_bucket", new Item(single()));
        register("minecraft:compass", new Item(new Item.Properties()));
        // A block in the game; a plain item here, as the stand-in has no cobblestone block.
        register("minecraft:cobblestone", new Item(new Item.Properties()));

        register("tacz:modern_kinetic_gun", new Item(single()));
        register("tacz:ammo", new Item(new Item.Properties()));
        register("tacz:ammo_box", new Item(single()));
        register("tacz:attachment", new Item(single()));
    }

    private Items() {
    }

    /** Tools, weapons, armour and potions stack to 1. */
    private static Item.Properties single() {
        return new Item.Properties().m_41487_(1);
    }

    private static Item.Properties food() {
        // Every food gets a FoodProperties built with no arguments, whereas each food in the game
        // carries its own nutrition and saturation.
        return new Item.Properties().food(new FoodProperties());
    }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
