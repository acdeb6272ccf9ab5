/*
 * Describes one loot pool entry read by Gson and turns it into an ItemStack. Accessors replace
 * nulls with defaults. contentKey and generationKey build identity strings once and cache them:
 * the first from the id and normalized NBT, the second adding group and rarity. createStack
 * applies its checks in order, first the TaCZ emptiness tests, then the count range, then the
 * registry lookup, then NBT parsing. Any failed check returns ItemStack.f_41583_ instead of null.
 */
package cytetia.loot;

import cytetia.history.ChangeAuthor;
import cytetia.integration.TaczIntegrationService;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.ResourceLocationException;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class LootEntry {
    private String id = "";
    private String rarity = "common";
    private String group = "misc";
    private int weight = 1;
    private LootCount count = new LootCount(1, 1);
    @SerializedName("max_per_crate")
    private int maxPerCrate = 0;
    @SerializedName("linked_groups")
    private List<LinkedGroupRule> linkedGroups = Collections.emptyList();
    private String nbt = "";
    private JsonObject meta = new JsonObject();
    /**
     * transient keeps both caches out of Gson; each is filled on its first call and not recomputed
     * afterwards.
     */
    private transient String contentKey;
    private transient String generationKey;

    public String id() {
        return id == null ? "" : id;
    }

    public String rarity() {
        return rarity == null ? "" : rarity;
    }

    public String group() {
        return group == null ? "" : group;
    }

    public int weight() {
        return weight;
    }

    public LootCount count() {
        return count == null ? new LootCount(1, 1) : count;
    }

    public int maxPerCrate() {
        return maxPerCrate;
    }

    String contentKey() {
        if (contentKey == null) {
            // Parsing and printing the NBT again means texts that parse to the same tag but are
            // formatted differently share one key; text that fails to parse is kept trimmed as it
            // is.
            String normalizedNbt = nbt().trim();
            if (!normalizedNbt.isBlank()) {
                try {
                    normalizedNbt = TagParser.m_129359_(normalizedNbt).toString();
                } catch (Exception ignored) {
                    // Keep the raw value when it does not parse.
                }
            }
            // For example, id minecraft:apple with blank nbt gives minecraft:apple|.
            contentKey = id() + "|" + normalizedNbt;
        }
        return contentKey;
    }

    String generationKey() {
        if (generationKey == null) {
            // Continuing that example with group misc and rarity common gives
            // minecraft:apple||misc|common.
            generationKey = contentKey() + "|" + group() + "|" + rarity();
        }
        return generationKey;
    }

    public List<LinkedGroupRule> linkedGroups() {
        return linkedGroups == null ? Collections.emptyList() : linkedGroups;
    }

    public String nbt() {
        return nbt == null ? "" : nbt;
    }

    public JsonObject meta() {
        return meta == null ? new JsonObject() : meta;
    }

    public ChangeAuthor lastModifiedBy() {
        JsonObject meta = meta();
        if (!meta.has("last_modified_by") || !meta.get("last_modified_by").isJsonObject()) {
            return null;
        }
        return ChangeAuthor.fromJson(meta.getAsJsonObject("last_modified_by"));
    }

    public Optional<ResourceLocation> resourceLocation() {
        try {
            // Blank ids and ids that fail ResourceLocation parsing both give empty instead of
            // throwing.
            return id().isBlank() ? Optional.empty() : Optional.of(new ResourceLocation(id()));
        } catch (ResourceLocationException exception) {
            return Optional.empty();
        }
    }

    public Optional<Item> item() {
        // The containsKey filter keeps unknown ids empty, so getValue is only reached for
        // registered items.
        return resourceLocation()
                .filter(ForgeRegistries.ITEMS::containsKey)
                .map(ForgeRegistries.ITEMS::getValue);
    }

    public ItemStack createStack(RandomSource random) {
        // The plain form always rolls the count.
        return createStack(random, true);
    }

    public ItemStack createStack(RandomSource random, boolean rollCount) {
        // The TaCZ checks run first, so an entry they match yields no stack even when its id and
        // count are valid.
        if (TaczIntegrationService.isEmptyTaczGun(id(), nbt())
                || TaczIntegrationService.isEmptyTaczAmmo(id(), nbt())
                || TaczIntegrationService.isEmptyTaczAttachment(id(), nbt())) {
            return ItemStack.f_41583_;
        }
        // Applies only when rolling: an invalid range or a max of 0, such as 0..0, gives no stack;
        // with rollCount false the count range is not consulted.
        if (rollCount && (!count().isValid() || count().max() <= 0)) {
            return ItemStack.f_41583_;
        }
        Optional<Item> item = item();
        if (item.isEmpty()) {
            return ItemStack.f_41583_;
        }
        // The roll has a floor of 1, so count 0..3 rolling 0 still gives one item; without rolling
        // the amount is always 1.
        int amount = rollCount ? Math.max(1, count().roll(random)) : 1;
        ItemStack stack = new ItemStack(item.get(), amount);
        if (!nbt().isBlank()) {
            try {
                // The NBT is parsed again on every call, and a parse failure drops the whole stack
                // instead of returning the item without NBT.
                stack.m_41751_(TagParser.m_129359_(nbt()));
            } catch (Exception ignored) {
                return ItemStack.f_41583_;
            }
        }
        return stack;
    }
}
