/*
 * Mutable record of one marked crate: its place, the profile, tier and preset that supply its
 * loot, a stable crateId, and per-match state such as generatedForMatch, opened and the encryption
 * result. It also records who created or changed it. save writes every field into a CompoundTag
 * and load rebuilds an instance from one. Author entries are written only when set and read only
 * when present. Changing profile, tier or preset discards the cached encryption result.
 */
package cytetia.crate;

import cytetia.history.ChangeAuthor;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class CrateInfo {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private String profile, tier;
    private String presetId = "";
    private String crateId;
    private int generatedForMatch;
    private boolean opened, enabled, blockEntityBound;
    /**
     * -1 marks that no match has resolved encryption yet; clearEncryptionState resets to it.
     */
    private int encryptionResolvedForMatch = -1;
    private boolean encryptedForMatch;
    private ChangeAuthor createdBy, lastModifiedBy, lastAppliedPresetBy;

    /**
     * A new crate gets a random crateId and generatedForMatch -1; it starts unopened, enabled and
     * not block-entity bound.
     */
    public CrateInfo(ResourceKey<Level> dimension, BlockPos pos, String profile, String tier) {
        this(dimension, pos, profile, tier, UUID.randomUUID().toString(), -1, false, true, false);
    }

    public CrateInfo(ResourceKey<Level> dimension, BlockPos pos, String profile, String tier, String crateId, int generatedForMatch, boolean opened, boolean enabled, boolean blockEntityBound) {
        this.dimension = dimension;
        this.pos = pos.m_7949_();
        this.profile = profile;
        this.tier = tier;
        // A null or blank id is replaced by a fresh random UUID, so every instance has a non-blank
        // crateId.
        this.crateId = crateId == null || crateId.isBlank() ? UUID.randomUUID().toString() : crateId;
        this.generatedForMatch = generatedForMatch;
        this.opened = opened;
        this.enabled = enabled;
        this.blockEntityBound = blockEntityBound;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public BlockPos pos() { return pos; }
    public String profile() { return profile; }
    public String tier() { return tier; }
    public String presetId() { return presetId == null ? "" : presetId; }
    public String crateId() { return crateId; }
    public int generatedForMatch() { return generatedForMatch; }
    public boolean opened() { return opened; }
    public boolean enabled() { return enabled; }
    public boolean blockEntityBound() { return blockEntityBound; }
    /**
     * True only when the stored result was recorded for this exact match id; any other id means
     * encryption must be resolved again.
     */
    public boolean encryptionResolvedForMatch(int matchId) { return encryptionResolvedForMatch == matchId; }
    public boolean encryptedForMatch() { return encryptedForMatch; }

    public ChangeAuthor createdBy() { return createdBy; }
    public ChangeAuthor lastModifiedBy() { return lastModifiedBy; }
    public ChangeAuthor lastAppliedPresetBy() { return lastAppliedPresetBy; }

    /**
     * These three setters drop the encryption result because it depends on the loot source;
     * setGeneratedForMatch and the flag setters leave it alone.
     */
    public void setProfile(String profile) { this.profile = profile; clearEncryptionState(); }
    public void setTier(String tier) { this.tier = tier; clearEncryptionState(); }
    public void setPresetId(String presetId) { this.presetId = presetId == null ? "" : presetId; clearEncryptionState(); }
    public void setGeneratedForMatch(int generatedForMatch) { this.generatedForMatch = generatedForMatch; }
    public void setOpened(boolean opened) { this.opened = opened; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setBlockEntityBound(boolean blockEntityBound) { this.blockEntityBound = blockEntityBound; }
    public void resolveEncryptionForMatch(int matchId, boolean encrypted) {
        encryptionResolvedForMatch = matchId;
        encryptedForMatch = encrypted;
    }
    public void clearEncryptionState() {
        encryptionResolvedForMatch = -1;
        encryptedForMatch = false;
    }

    public void setCreatedBy(ChangeAuthor author) { createdBy = author; }
    public void setLastModifiedBy(ChangeAuthor author) { lastModifiedBy = author; }
    public void setLastAppliedPresetBy(ChangeAuthor author) { lastAppliedPresetBy = author; }

    /**
     * Every plain field is always written; the three author entries only when non-null.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("dimension", dimension.m_135782_().toString());
        tag.m_128356_("pos", pos.m_121878_());
        tag.m_128359_("profile", profile);
        tag.m_128359_("tier", tier);
        tag.m_128359_("presetId", presetId());
        tag.m_128359_("crateId", crateId);
        tag.m_128405_("generatedForMatch", generatedForMatch);
        tag.m_128379_("opened", opened);
        tag.m_128379_("enabled", enabled);
        tag.m_128379_("blockEntityBound", blockEntityBound);
        tag.m_128405_("encryptionResolvedForMatch", encryptionResolvedForMatch);
        tag.m_128379_("encryptedForMatch", encryptedForMatch);
        if (createdBy != null) tag.m_128365_("createdBy", createdBy.save());
        if (lastModifiedBy != null) tag.m_128365_("lastModifiedBy", lastModifiedBy.save());
        if (lastAppliedPresetBy != null) tag.m_128365_("lastAppliedPresetBy", lastAppliedPresetBy.save());
        return tag;
    }

    public static CrateInfo load(CompoundTag tag) {
        ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("dimension")));
        BlockPos pos = BlockPos.m_122022_(tag.m_128454_("pos"));
        // enabled is true whenever m_128441_("enabled") is false and is otherwise read from the
        // tag; a blank crateId is replaced in the constructor.
        CrateInfo info = new CrateInfo(dim, pos, tag.m_128461_("profile"), tag.m_128461_("tier"), tag.m_128461_("crateId"), tag.m_128451_("generatedForMatch"), tag.m_128471_("opened"), !tag.m_128441_("enabled") || tag.m_128471_("enabled"), tag.m_128471_("blockEntityBound"));
        // setPresetId clears the encryption state, so it must run before the resolve below or the
        // loaded result would be wiped.
        info.setPresetId(tag.m_128461_("presetId"));
        if (tag.m_128441_("encryptionResolvedForMatch")) info.resolveEncryptionForMatch(tag.m_128451_("encryptionResolvedForMatch"), tag.m_128471_("encryptedForMatch"));
        if (tag.m_128441_("createdBy")) info.setCreatedBy(ChangeAuthor.load(tag.m_128469_("createdBy")));
        if (tag.m_128441_("lastModifiedBy")) info.setLastModifiedBy(ChangeAuthor.load(tag.m_128469_("lastModifiedBy")));
        if (tag.m_128441_("lastAppliedPresetBy")) info.setLastAppliedPresetBy(ChangeAuthor.load(tag.m_128469_("lastAppliedPresetBy")));
        return info;
    }
}
