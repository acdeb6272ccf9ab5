/*
 * Maps rarity names to default weights, colors, icon ids and display names, and sorts an item
 * stack into one loot group. Every rarity lookup lowercases its argument with Locale.ROOT but does
 * not trim it. Anything unmatched, including null, takes the switch's default branch. groupFor
 * runs a fixed sequence of checks and returns at the first match, so earlier checks win: Tacz
 * integration, armor slot, vanilla weapon types, three specific items, healing, food, ammo words,
 * gun names, throwables, block items, then misc.
 */
package cytetia.loot;

import cytetia.integration.TaczIntegrationService;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.registries.ForgeRegistries;

public final class LootItemClassifier {
    public static final String INTERNAL_PROFILE = "default";

    /**
     * Listed from lowest to highest tier; defaultWeight gives them 40, 25, 15, 8, 3 and 1 in this
     * order.
     */
    public static final List<String> RARITIES = List.of(
            "common",
            "uncommon",
            "rare",
            "epic",
            "legendary",
            "mythic"
    );

    public static final String SIMPLE_MODE = "simple";

    /**
     * SIMPLE_MODE followed by each entry of RARITIES, in the same order.
     */
    public static final List<String> CRATE_MODES = List.of(
            "simple",
            "common",
            "uncommon",
            "rare",
            "epic",
            "legendary",
            "mythic"
    );

    public static final List<String> GROUPS = List.of(
            "weapon",
            "primary_weapon",
            "secondary_weapon",
            "ammo",
            "armor",
            "helmet",
            "chestplate",
            "leggings",
            "boots",
            "healing",
            "throwable",
            "utility",
            "attachment",
            "food",
            "special",
            "misc"
    );

    private LootItemClassifier() {
    }

    /**
     * Common, null and any unknown or differently spaced name all get 40. For example, "Rare"
     * gives 15 but " rare" gives 40.
     */
    public static int defaultWeight(String rarity) {
        return switch (normalize(rarity)) {
            case "uncommon" -> 25;
            case "rare" -> 15;
            case "epic" -> 8;
            case "legendary" -> 3;
            case "mythic" -> 1;
            default -> 40;
        };
    }

    /**
     * Simple has its own color, while common shares the gray default with unknown names.
     */
    public static String color(String rarity) {
        return switch (normalize(rarity)) {
            case "simple" -> "#DDDDDD";
            case "uncommon" -> "#48B85A";
            case "rare" -> "#3F76FF";
            case "epic" -> "#A855F7";
            case "legendary" -> "#FFAA00";
            case "mythic" -> "#FF3FAE";
            default -> "#9A9A9A";
        };
    }

    /**
     * Simple, common and unknown names all fall back to the same chest id.
     */
    public static String icon(String rarity) {
        return switch (normalize(rarity)) {
            case "simple" -> "minecraft:chest";
            case "uncommon" -> "minecraft:emerald";
            case "rare" -> "minecraft:diamond";
            case "epic" -> "minecraft:amethyst_shard";
            case "legendary" -> "minecraft:nether_star";
            case "mythic" -> "minecraft:ender_eye";
            default -> "minecraft:chest";
        };
    }

    /**
     * Only the first character of the lowercased name is capitalised, so "EPIC" becomes "Epic".
     * Null or whitespace-only input yields "Common".
     */
    public static String displayName(String rarity) {
        String normalized = normalize(rarity);

        return normalized.isBlank()
                ? "Common"
                : normalized.substring(0, 1).toUpperCase(Locale.ROOT) + normalized.substring(1);
    }

    public static String groupFor(ItemStack stack) {
        // A null stack, or one for which m_41619_ reports true, is misc before any registry
        // lookup.
        if (stack == null || stack.m_41619_()) {
            return "misc";
        }

        // An item with no registry key gets an empty id but still goes through every later check.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());

        String id = key == null ? "" : key.toString();
        // The NBT text is used only when m_41782_ is true and m_41783_ is non-null; otherwise it
        // is empty.
        String nbt = stack.m_41782_() && stack.m_41783_() != null
                ? stack.m_41783_().toString()
                : "";

        String name = stack.m_41786_().getString();
        // Id, m_41786_ text and NBT are joined with spaces and lowercased, so each keyword test
        // below can match any of the three. A word at the start of the name is preceded by a
        // space, which isGunName relies on.
        String search = (id + " " + name + " " + nbt).toLowerCase(Locale.ROOT);

        // The Tacz checks get the raw id and NBT rather than the lowercased search text. They run
        // first, so items they accept never reach the keyword heuristics.
        if (TaczIntegrationService.isTaczWeapon(id, nbt)) {
            return "weapon";
        }

        if (TaczIntegrationService.isTaczAmmo(id, nbt)) {
            return TaczIntegrationService.resolveAmmoGroupForAmmo(id, nbt);
        }

        if (TaczIntegrationService.isTaczAttachment(id, nbt)) {
            return "attachment";
        }

        // Armor is grouped by the slot from m_40402_; any slot other than the four listed becomes
        // the generic armor group.
        if (stack.m_41720_() instanceof ArmorItem armor) {
            return switch (armor.m_40402_()) {
                case HEAD -> "helmet";
                case CHEST -> "chestplate";
                case LEGS -> "leggings";
                case FEET -> "boots";
                default -> "armor";
            };
        }

        Item item = stack.m_41720_();

        if (item instanceof SwordItem
                || item instanceof AxeItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof TridentItem) {
            return "weapon";
        }

        // These three items are classed as utility before any keyword test, so their names cannot
        // make them healing or ammo.
        if (stack.m_150930_(Items.f_42584_)
                || stack.m_150930_(Items.f_42000_)
                || stack.m_150930_(Items.f_42409_)) {
            return "utility";
        }

        // && binds tighter than ||, so this is true for a PotionItem with one of the listed
        // effects, or for any stack whose search text contains one of the four substrings. The
        // substrings also match inside longer words and inside NBT text.
        if (item instanceof PotionItem && hasHealingEffect(stack)
                || search.contains("med")
                || search.contains("bandage")
                || search.contains("heal")
                || search.contains("stim")) {
            return "healing";
        }

        // Runs after healing, so a food item carrying a healing keyword is healing; a non-null
        // m_41473_ result is the only test.
        if (item.m_41473_() != null) {
            return "food";
        }

        // Ammo words are checked before gun names, so a name with both, such as "pistol ammo", is
        // ammo.
        if (search.contains("ammo")
                || search.contains("bullet")
                || search.contains("round")
                || search.contains("shell")) {
            return "ammo";
        }

        if (isGunName(search)) {
            return "weapon";
        }

        if (search.contains("grenade") || search.contains("throwable")) {
            return "throwable";
        }

        // Remaining block items are utility; only stacks that fail every test reach misc.
        if (item instanceof BlockItem) {
            return "utility";
        }

        return "misc";
    }

    /**
     * Null becomes the empty string, which every switch above sends to its default.
     */
    private static String normalize(String rarity) {
        return rarity == null ? "" : rarity.toLowerCase(Locale.ROOT);
    }

    /**
     * Returns true as soon as any effect instance from m_43547_ has a type identical to one of the
     * four listed MobEffects constants.
     */
    private static boolean hasHealingEffect(ItemStack stack) {
        for (MobEffectInstance effect : PotionUtils.m_43547_(stack)) {
            MobEffect type = effect.m_19544_();

            if (type == MobEffects.f_19601_
                    || type == MobEffects.f_19605_
                    || type == MobEffects.f_19617_
                    || type == MobEffects.f_19616_
            ) {
                return true;
            }
        }

        return false;
    }

    private static boolean isGunName(String search) {
        // Any of these words makes the result false before the positive tests run, even with
        // another gun token present. For example, "minecraft:gunpowder" would otherwise match
        // ":gun".
        if (search.contains("gunpowder")
                || search.contains("fungus")
                || search.contains("sapling")) {
            return false;
        }

        // Most tokens need a space, underscore or colon before the word, so they match at a word
        // start in the id or name. For example, id "mod:x" with name "Gun" gives "mod:x gun ",
        // which contains " gun". The last five tokens match anywhere.
        return search.contains(" rifle")
                || search.contains("_rifle")
                || search.contains(":rifle")
                || search.contains(" pistol")
                || search.contains("_pistol")
                || search.contains(":pistol")
                || search.contains(" shotgun")
                || search.contains("_shotgun")
                || search.contains(":shotgun")
                || search.contains(" sniper")
                || search.contains("_sniper")
                || search.contains(":sniper")
                || search.contains(" smg")
                || search.contains("_smg")
                || search.contains(":smg")
                || search.contains(" gun")
                || search.contains("_gun")
                || search.contains(":gun")
                || search.contains("glock")
                || search.contains("akm")
                || search.contains("ak47")
                || search.contains("m4a1")
                || search.contains("m16");
    }
}
