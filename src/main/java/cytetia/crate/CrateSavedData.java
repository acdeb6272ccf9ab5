/*
 * Stores every registered crate under its dimension and position, together with a match counter,
 * the match seed and the fields of an external round controller. load rebuilds the object from a
 * tag, and m_7176_ writes every field under the keys load reads. Each method that changes state
 * calls m_77762_ afterwards. startMatch increments the match id and resets every crate's opened,
 * generated-for-match and encryption state; CrateRefillQueue compares generatedForMatch against
 * that id.
 */
package cytetia.crate;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;

public class CrateSavedData extends SavedData {
    public static final String DATA_NAME = "cytetia_crates";

    /**
     * Keyed by the info's dimension and position at the moment of put; re-putting an existing key
     * replaces the value but keeps its place in iteration order.
     */
    private final Map<CrateKey, CrateInfo> crates = new LinkedHashMap<>();
    private int currentMatchId = 0;
    /**
     * Each new instance draws a random seed; load overwrites it with the saved one.
     */
    private long matchSeed = RandomSource.m_216327_().m_188505_();
    /**
     * An empty string stands for no external controller; the getter and the save method also turn
     * null into empty.
     */
    private String externalController = "";
    private int externalMatchId = 0;
    private long externalSeed = 0L;
    private long lastExternalStartGameTime = 0L;

    public static CrateSavedData load(CompoundTag tag) {
        CrateSavedData data = new CrateSavedData();
        data.currentMatchId = tag.m_128451_("currentMatchId");
        data.matchSeed = tag.m_128454_("matchSeed");
        data.externalController = tag.m_128461_("externalController");
        data.externalMatchId = tag.m_128451_("externalMatchId");
        data.externalSeed = tag.m_128454_("externalSeed");
        data.lastExternalStartGameTime = tag.m_128454_("lastExternalStartGameTime");
        // Only compound entries become crates; when two entries share a dimension and position,
        // the later one wins but stays at the earlier one's place in the order.
        for (Tag entry : tag.m_128437_("crates", 10)) {
            if (entry instanceof CompoundTag compound) {
                CrateInfo info = CrateInfo.load(compound);
                data.crates.put(new CrateKey(info.dimension(), info.pos()), info);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("currentMatchId", currentMatchId);
        tag.m_128356_("matchSeed", matchSeed);
        tag.m_128359_("externalController", externalController == null ? "" : externalController);
        tag.m_128405_("externalMatchId", externalMatchId);
        tag.m_128356_("externalSeed", externalSeed);
        tag.m_128356_("lastExternalStartGameTime", lastExternalStartGameTime);
        ListTag list = new ListTag();
        for (CrateInfo info : crates.values()) list.add(info.save());
        tag.m_128365_("crates", list);
        return tag;
    }

    public int currentMatchId() {
        return currentMatchId;
    }

    public long matchSeed() {
        return matchSeed;
    }

    public String externalController() {
        return externalController == null ? "" : externalController;
    }

    public int externalMatchId() {
        return externalMatchId;
    }

    public long externalSeed() {
        return externalSeed;
    }

    public long lastExternalStartGameTime() {
        return lastExternalStartGameTime;
    }

    /**
     * For example, id 3 becomes 4, and each crate's generatedForMatch becomes -1, so no crate
     * counts as generated for the new match; the external fields are cleared too, so
     * setExternalController must come after this call.
     */
    public void startMatch(long seed) {
        currentMatchId++;
        matchSeed = seed;
        externalController = "";
        externalMatchId = 0;
        externalSeed = 0L;
        lastExternalStartGameTime = 0L;
        for (CrateInfo info : crates.values()) {
            info.setOpened(false);
            info.setGeneratedForMatch(-1);
            info.clearEncryptionState();
        }
        m_77762_();
    }

    /**
     * Only the external fields change; the match id, seed and crate states are untouched.
     */
    public void setExternalController(String namespace, int externalRound, long seed, long gameTime) {
        this.externalController = namespace == null ? "" : namespace;
        this.externalMatchId = externalRound;
        this.externalSeed = seed;
        this.lastExternalStartGameTime = gameTime;
        m_77762_();
    }

    /**
     * Resets crates in the same way as startMatch, but keeps the match id, seed and external
     * fields.
     */
    public void resetCurrentMatch() {
        for (CrateInfo info : crates.values()) {
            info.setOpened(false);
            info.setGeneratedForMatch(-1);
            info.clearEncryptionState();
        }
        m_77762_();
    }

    /**
     * Returns the map's live value view, so later puts and removals show through it.
     */
    public Collection<CrateInfo> crates() {
        return crates.values();
    }

    public Optional<CrateInfo> get(CrateKey key) {
        return Optional.ofNullable(crates.get(key));
    }

    public CrateInfo put(CrateInfo info) {
        crates.put(new CrateKey(info.dimension(), info.pos()), info);
        m_77762_();
        return info;
    }

    /**
     * m_77762_ is called only when a crate was actually removed.
     */
    public boolean remove(CrateKey key) {
        boolean removed = crates.remove(key) != null;
        if (removed) m_77762_();
        return removed;
    }
}
