/*
 * Builds a view of the crate system for the GUI. It first reloads profiles and presets. It then
 * copies match state, config flags, BRR status, every profile's tiers and loot entries, every
 * preset, every saved crate and the recent change log into flat public fields. Generated and
 * opened counts are added up while crates are copied, and profileCount and markedCrates come from
 * list sizes at the end. When a player is given, their targeted container and its crate record, if
 * any, are included as well.
 */
package cytetia.gui_data;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.crate.CrateInfo;
import cytetia.crate.CrateManager;
import cytetia.crate.CrateSavedData;
import cytetia.history.ChangeLogManager;
import cytetia.integration.TaczIntegrationService;
import cytetia.integration.brr.BRRCompat;
import cytetia.loot.LinkedGroupRule;
import cytetia.loot.LootEntry;
import cytetia.loot.LootProfile;
import cytetia.preset.CratePreset;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class GuiSnapshot {
    public int currentMatchId;
    public long matchSeed;
    public String generateMode = "";
    public boolean allPlayersCanEdit;
    public String defaultProfile = "";
    public int profileCount;
    /**
     * markedCrates counts every saved crate record. generatedCrates counts those whose
     * generatedForMatch equals currentMatchId. openedCrates counts those marked opened. The last
     * two counts can overlap.
     */
    public int markedCrates;
    public int generatedCrates;
    public int openedCrates;
    public ValidationDto validation = new ValidationDto();
    public List<ProfileSummary> profiles = new ArrayList<>();
    public List<TierSummary> tiers = new ArrayList<>();
    public List<LootEntryDto> lootEntries = new ArrayList<>();
    public List<CratePresetDto> presets = new ArrayList<>();
    public List<CrateDto> crates = new ArrayList<>();
    public List<ChangeLogEntryDto> recentChanges = new ArrayList<>();
    /**
     * lookedX, lookedY and lookedZ mean something only when hasLookedContainer is true.
     * lookedCrate stays null when the targeted container has no crate record.
     */
    public boolean hasLookedContainer;
    public CrateDto lookedCrate;
    public int lookedX;
    public int lookedY;
    public int lookedZ;
    /**
     * The BRR zone values stay false or 0 when BRRCompat.getZoneSnapshot returns empty.
     */
    public boolean brrIntegrationVisible;
    public String brrStatus = "";
    public boolean brrLoaded;
    public boolean brrApiAvailable;
    public boolean brrMatchRunning;
    public boolean brrZoneActive;
    public int brrMatchId;
    public double brrZoneRadius;

    /**
     * Collects without a player, so the targeted-container fields stay unset.
     */
    public static GuiSnapshot collect(MinecraftServer server) {
        return collect(server, null);
    }

    /**
     * player may be null, and then the targeted-container section is skipped.
     */
    public static GuiSnapshot collect(MinecraftServer server, ServerPlayer player) {
        // Both sources are reloaded before reading, so PROFILES.lastReport below is read after
        // this reload.
        CyteTiaMod.PROFILES.reload();
        CyteTiaMod.PRESETS.reload();
        GuiSnapshot snapshot = new GuiSnapshot();
        CrateSavedData data = CrateManager.data(server);
        snapshot.currentMatchId = data.currentMatchId();
        snapshot.matchSeed = data.matchSeed();
        snapshot.generateMode = CyteTiaConfig.GENERATE_MODE.get();
        snapshot.allPlayersCanEdit = CyteTiaConfig.ALL_PLAYERS_CAN_EDIT.get();
        snapshot.defaultProfile = CyteTiaConfig.DEFAULT_PROFILE.get();
        snapshot.validation = ValidationDto.from(CyteTiaMod.PROFILES.lastReport());
        snapshot.brrIntegrationVisible = CyteTiaConfig.BRR_SHOW_STATUS_IN_GUI.get();
        snapshot.brrStatus = BRRCompat.status().name();
        snapshot.brrLoaded = BRRCompat.isBRRLoaded();
        snapshot.brrApiAvailable = BRRCompat.isBRRApiAvailable();
        BRRCompat.getZoneSnapshot(server).ifPresent(zone -> {
            snapshot.brrMatchRunning = zone.matchRunning();
            snapshot.brrMatchId = zone.matchId();
            snapshot.brrZoneActive = zone.zoneActive();
            snapshot.brrZoneRadius = zone.currentRadius();
        });
        // Each profile adds one ProfileSummary, one TierSummary per tier and one LootEntryDto per
        // item. Every tier and entry row carries the profile name, which links it back to its
        // profile.
        for (LootProfile profile : CyteTiaMod.PROFILES.profiles()) {
            ProfileSummary summary = new ProfileSummary();
            summary.name = profile.profile();
            summary.itemCount = profile.items().size();
            summary.tierCount = profile.tiers().size();
            summary.lastModifiedBy = ChangeAuthorDto.from(profile.lastModifiedBy());
            snapshot.profiles.add(summary);
            for (var tierEntry : profile.tiers().entrySet()) {
                TierSummary tierSummary = new TierSummary();
                tierSummary.profile = profile.profile();
                tierSummary.id = tierEntry.getKey();
                tierSummary.displayName = tierEntry.getValue().displayName();
                tierSummary.color = tierEntry.getValue().color();
                tierSummary.slotRuleCount = tierEntry.getValue().slotRules().size();
                tierSummary.lastModifiedBy = ChangeAuthorDto.from(tierEntry.getValue().lastModifiedBy());
                snapshot.tiers.add(tierSummary);
            }
            // index is the entry's position within its own profile and restarts at 0 for each
            // profile. For example, the first item of a second profile gets 0, not the running
            // total.
            int i = 0;
            for (LootEntry entry : profile.items()) {
                LootEntryDto dto = new LootEntryDto();
                dto.profile = profile.profile();
                dto.index = i++;
                dto.itemId = entry.id();
                dto.nbt = entry.nbt();
                dto.rarity = entry.rarity();
                dto.group = entry.group();
                dto.weight = entry.weight();
                dto.min = entry.count().min();
                dto.max = entry.count().max();
                dto.maxPerCrate = entry.maxPerCrate();
                // Only the group names are kept from the linked group rules.
                dto.linkedGroups = entry.linkedGroups().stream().map(LinkedGroupRule::group).toList();
                dto.hasNbt = !entry.nbt().isBlank();
                dto.hasLinkedLoot = !entry.linkedGroups().isEmpty();
                dto.taczWeapon = TaczIntegrationService.isTaczWeapon(entry.id(), entry.nbt());
                dto.taczAmmo = TaczIntegrationService.isTaczAmmo(entry.id(), entry.nbt());
                // Set when any of the three empty checks matches: gun, ammo or attachment.
                dto.invalidTaczData = TaczIntegrationService.isEmptyTaczGun(entry.id(), entry.nbt())
                        || TaczIntegrationService.isEmptyTaczAmmo(entry.id(), entry.nbt())
                        || TaczIntegrationService.isEmptyTaczAttachment(entry.id(), entry.nbt());
                dto.taczGunId = TaczIntegrationService.gunId(entry.id(), entry.nbt());
                // The ammo lookup receives every group and item id of this profile. Both lists are
                // rebuilt for each entry, so a profile with 10 items streams its item list 20
                // times.
                TaczIntegrationService.AmmoResolution ammo = TaczIntegrationService.resolveAmmo(entry.id(), entry.nbt(),
                        profile.items().stream().map(LootEntry::group).toList(),
                        profile.items().stream().map(LootEntry::id).toList());
                dto.suggestedAmmoGroup = ammo.ammoGroup();
                dto.suggestedAmmoItem = ammo.ammoItem();
                dto.taczHint = ammo.message();
                dto.lastModifiedBy = ChangeAuthorDto.from(entry.lastModifiedBy());
                snapshot.lootEntries.add(dto);
            }
        }
        for (CratePreset preset : CyteTiaMod.PRESETS.presets()) {
            CratePresetDto dto = new CratePresetDto();
            dto.id = preset.id();
            dto.displayName = preset.displayName();
            dto.description = preset.description();
            dto.icon = preset.icon();
            dto.profile = preset.profile();
            dto.tier = preset.tier();
            dto.mode = preset.mode();
            dto.color = preset.color();
            dto.simpleMode = preset.simpleMode();
            // Simple settings are read only for simple presets, and other presets keep 0, 0 and
            // false.
            if (dto.simpleMode) {
                var simple = preset.simpleSettings();
                dto.simpleMinItems = simple.minItems();
                dto.simpleMaxItems = simple.maxItems();
                dto.simpleAllowDuplicates = simple.allowDuplicates();
            }
            dto.lastModifiedBy = ChangeAuthorDto.from(preset.lastModifiedBy());
            snapshot.presets.add(dto);
        }
        for (CrateInfo info : data.crates()) {
            CrateDto dto = new CrateDto();
            dto.dimension = info.dimension().m_135782_().toString();
            dto.x = info.pos().m_123341_();
            dto.y = info.pos().m_123342_();
            dto.z = info.pos().m_123343_();
            dto.profile = info.profile();
            dto.tier = info.tier();
            dto.presetId = info.presetId();
            dto.simpleMode = CrateManager.isSimpleMode(info);
            dto.generatedForMatch = info.generatedForMatch();
            dto.opened = info.opened();
            dto.enabled = info.enabled();
            dto.crateId = info.crateId();
            dto.createdBy = ChangeAuthorDto.from(info.createdBy());
            dto.lastModifiedBy = ChangeAuthorDto.from(info.lastModifiedBy());
            dto.lastAppliedPresetBy = ChangeAuthorDto.from(info.lastAppliedPresetBy());
            snapshot.crates.add(dto);
            // For example, with currentMatchId 3, a crate generated for match 3 counts and one
            // from match 2 does not, whether or not it is opened.
            if (info.generatedForMatch() == data.currentMatchId()) {
                snapshot.generatedCrates++;
            }
            if (info.opened()) {
                snapshot.openedCrates++;
            }
        }
        if (player != null) {
            // hasLookedContainer and the coordinates are set for any position that targetContainer
            // returns. lookedCrate is set only if CrateManager.info finds a record at that
            // position in player.m_284548_().
            CrateManager.targetContainer(player).ifPresent(pos -> {
                snapshot.hasLookedContainer = true;
                snapshot.lookedX = pos.m_123341_();
                snapshot.lookedY = pos.m_123342_();
                snapshot.lookedZ = pos.m_123343_();
                CrateManager.info(player.m_284548_(), pos).ifPresent(info -> {
                    // Built field by field in the same way as the crates loop above, so the two
                    // copies must change together whenever CrateDto changes.
                    CrateDto dto = new CrateDto();
                    dto.dimension = info.dimension().m_135782_().toString();
                    dto.x = info.pos().m_123341_();
                    dto.y = info.pos().m_123342_();
                    dto.z = info.pos().m_123343_();
                    dto.profile = info.profile();
                    dto.tier = info.tier();
                    dto.presetId = info.presetId();
                    dto.simpleMode = CrateManager.isSimpleMode(info);
                    dto.generatedForMatch = info.generatedForMatch();
                    dto.opened = info.opened();
                    dto.enabled = info.enabled();
                    dto.crateId = info.crateId();
                    dto.createdBy = ChangeAuthorDto.from(info.createdBy());
                    dto.lastModifiedBy = ChangeAuthorDto.from(info.lastModifiedBy());
                    dto.lastAppliedPresetBy = ChangeAuthorDto.from(info.lastAppliedPresetBy());
                    snapshot.lookedCrate = dto;
                });
            });
        }
        // These counts are taken from the list sizes after filling, so they always match the lists
        // that are sent.
        snapshot.profileCount = snapshot.profiles.size();
        snapshot.markedCrates = snapshot.crates.size();
        // readRecent is asked for 80 entries, and they are added in the order it returns them.
        ChangeLogManager.readRecent(80).forEach(e -> snapshot.recentChanges.add(ChangeLogEntryDto.from(e)));
        return snapshot;
    }
}
