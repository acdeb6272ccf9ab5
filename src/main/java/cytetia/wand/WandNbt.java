/*
 * Stores a wand's binding in a "CyteTiaWand" compound within the stack's tag. bind copies a
 * preset's fields, while bindClass stores a tier-only binding and drops any preset id; both record
 * the binding player and time. Getters read through root, which substitutes an empty tag for
 * unbound stacks. Tiers pass through normalizeTier, and "random" becomes a concrete rarity only in
 * resolveTier.
 */
package cytetia.wand;

import cytetia.history.ChangeAuthor;
import cytetia.loot.LootItemClassifier;
import cytetia.preset.CratePreset;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class WandNbt {
    public static final String ROOT = "CyteTiaWand";
    public static final String RANDOM_TIER = "random";

    private WandNbt() {
    }

    /**
     * Each key written overwrites any previous binding; the mode is always APPLY_PRESET.
     */
    public static void bind(ItemStack stack, CratePreset preset, ChangeAuthor author) {
        CompoundTag root = stack.m_41698_(ROOT);
        root.m_128359_("preset", preset.id());
        root.m_128359_("profile", preset.profile());
        root.m_128359_("tier", preset.tier());
        root.m_128359_("mode", WandMode.APPLY_PRESET.name());
        root.m_128359_("color", preset.color());
        root.m_128359_("displayName", preset.displayName());
        root.m_128362_("boundByUuid", author.playerUuid());
        root.m_128359_("boundByName", author.playerName());
        root.m_128356_("boundAtMillis", author.changedAtMillis());
    }

    public static void bindClass(ItemStack stack, String tier, ChangeAuthor author) {
        CompoundTag root = stack.m_41698_(ROOT);
        String normalized = normalizeTier(tier);
        // Dropping the preset id makes preset() blank, which steers the wand item to tier marking.
        root.m_128473_("preset");
        root.m_128359_("profile", "default");
        root.m_128359_("tier", normalized);
        root.m_128359_("mode", "APPLY_CLASS");
        // The random tier gets fixed white and the label "Random" instead of classifier lookups.
        root.m_128359_("color", RANDOM_TIER.equals(normalized) ? "#FFFFFF" : LootItemClassifier.color(normalized));
        root.m_128359_("displayName", RANDOM_TIER.equals(normalized) ? "Random" : LootItemClassifier.displayName(normalized));
        root.m_128362_("boundByUuid", author.playerUuid());
        root.m_128359_("boundByName", author.playerName());
        root.m_128356_("boundAtMillis", author.changedAtMillis());
    }

    public static void clear(ItemStack stack) {
        // Only the wand compound is removed; other tag data stays.
        if (stack.m_41782_()) {
            stack.m_41783_().m_128473_(ROOT);
        }
    }

    public static CompoundTag root(ItemStack stack) {
        // The fallback tag is detached from the stack, so writes to it are lost.
        return stack.m_41782_() && stack.m_41783_().m_128441_(ROOT) ? stack.m_41783_().m_128469_(ROOT) : new CompoundTag();
    }

    public static String preset(ItemStack stack) {
        return root(stack).m_128461_("preset");
    }

    public static String displayName(ItemStack stack) {
        return root(stack).m_128461_("displayName");
    }

    public static String profile(ItemStack stack) {
        return root(stack).m_128461_("profile");
    }

    public static String tier(ItemStack stack) {
        return root(stack).m_128461_("tier");
    }

    public static String tierOrDefault(ItemStack stack) {
        return normalizeTier(tier(stack));
    }

    public static String resolveTier(ItemStack stack, RandomSource random) {
        String tier = tierOrDefault(stack);
        if (!RANDOM_TIER.equals(tier)) {
            return tier;
        }
        // Only a "random" tier reaches here; the result is one RARITIES entry chosen with the
        // given source.
        return LootItemClassifier.RARITIES.get(random.m_188503_(LootItemClassifier.RARITIES.size()));
    }

    public static WandMode mode(ItemStack stack) {
        try {
            String value = root(stack).m_128461_("mode");
            // Unknown names make valueOf throw, caught below; for example, "APPLY_CLASS" written
            // by bindClass reads back as APPLY_PRESET.
            return value.isBlank() ? WandMode.APPLY_PRESET : WandMode.valueOf(value);
        } catch (IllegalArgumentException exception) {
            return WandMode.APPLY_PRESET;
        }
    }

    // Unknown tiers fall back to "common".
    private static String normalizeTier(String value) {
        // Locale.ROOT keeps lowercasing independent of the system locale; for example, " RANDOM "
        // becomes "random" and is kept.
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (RANDOM_TIER.equals(normalized) || LootItemClassifier.CRATE_MODES.contains(normalized)) {
            return normalized;
        }
        return "common";
    }
}
