package cytetia.client.gui;

import cytetia.client.gui.widgets.DelayedTooltip;
import cytetia.client.gui.widgets.TooltipButton;
import cytetia.config.CyteTiaConfig;
import cytetia.gui_data.ChangeLogEntryDto;
import cytetia.gui_data.CrateDto;
import cytetia.gui_data.CratePresetDto;
import cytetia.gui_data.GuiSnapshot;
import cytetia.gui_data.LootEditorPresenceDto;
import cytetia.gui_data.LootEntryDto;
import cytetia.gui_data.PreviewDto;
import cytetia.gui_data.ProfileSummary;
import cytetia.gui_data.ValidationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The admin workbench: one tab button per page over the 432x304 canvas, and the page's text drawn
 * from the last snapshot and the validation, preview, change-log and editor data the server sent.
 * A new snapshot replaces the validation and change log it carries.
 */
public class CyteTiaAdminScreen extends Screen {
    private static final List<String> TABS = List.of("Dashboard", "Crates", "Loot", "Presets", "Preview", "History");
    private static final List<String> TAB_HINTS = List.of(
            "Match, counts, validation and BRR status",
            "The looked-at crate and all marked crates",
            "Profiles and their loot entries",
            "Saved crate presets",
            "The last preview result",
            "Recent changes and their authors");
    private static final int MARGIN = 12;
    private static final int TAB_Y = 24;
    private static final int TAB_WIDTH = 66;
    private static final int TAB_HEIGHT = 18;
    private static final int CONTENT_Y = 50;
    private static final int LINE_HEIGHT = 12;
    private static final int ACCENT = 0xFF3F76FF;
    private static final int COLOR_PANEL = 0xFF111419;
    private static final int COLOR_TEXT = 0xFFE0E3E6;
    private static final int COLOR_HEADER = 0xFFFFFFFF;
    private static final int COLOR_MUTED = 0xFF9AA2AB;
    private static final int COLOR_GOOD = 0xFF55FF55;
    private static final int COLOR_WARN = 0xFFFFAA00;
    private static final int COLOR_BAD = 0xFFFF5555;

    private String currentTab;
    private GuiSnapshot snapshot = new GuiSnapshot();
    private ValidationDto validation = new ValidationDto();
    private PreviewDto preview;
    private List<ChangeLogEntryDto> changeLog = List.of();
    private List<LootEditorPresenceDto> lootEditors = List.of();
    private final List<TooltipButton> tabButtons = new ArrayList<>();

    public CyteTiaAdminScreen(String tab) {
        super(Component.m_237113_("CyteTia Workbench"));
        this.currentTab = normalizeTab(tab);
    }

    @Override
    protected void m_7856_() {
        WorkbenchLayout.View view = WorkbenchLayout.fit(f_96543_, f_96544_);
        tabButtons.clear();
        for (int i = 0; i < TABS.size(); i++) {
            String tab = TABS.get(i);
            int x = view.screenFloor(view.left() + MARGIN + i * (TAB_WIDTH + 4));
            int y = view.screenFloor(view.top() + TAB_Y);
            TooltipButton button = new TooltipButton(x, y, view.screenCeil(TAB_WIDTH), view.screenCeil(TAB_HEIGHT),
                    Component.m_237113_(tab), pressed -> setCurrentTab(tab), List.of(Component.m_237113_(TAB_HINTS.get(i))), ACCENT);
            tabButtons.add(m_142416_(button));
        }
        updateTabButtons();
    }

    public void setCurrentTab(String tab) {
        currentTab = normalizeTab(tab);
        updateTabButtons();
    }

    public void setSnapshot(GuiSnapshot snapshot) {
        this.snapshot = snapshot == null ? new GuiSnapshot() : snapshot;
        this.validation = this.snapshot.validation == null ? new ValidationDto() : this.snapshot.validation;
        this.changeLog = this.snapshot.recentChanges == null ? List.of() : this.snapshot.recentChanges;
    }

    public void setValidation(ValidationDto validation) {
        this.validation = validation == null ? new ValidationDto() : validation;
    }

    public void setPreview(PreviewDto preview) {
        this.preview = preview;
    }

    public void setChangeLog(List<ChangeLogEntryDto> entries) {
        this.changeLog = entries == null ? List.of() : entries;
    }

    public void setLootEditors(List<LootEditorPresenceDto> editors) {
        this.lootEditors = editors == null ? List.of() : editors;
    }

    /**
     * Unknown or blank names open the dashboard; matching ignores case, so "crates" opens Crates.
     */
    private static String normalizeTab(String tab) {
        for (String name : TABS) {
            if (name.equalsIgnoreCase(tab == null ? "" : tab.trim())) {
                return name;
            }
        }
        return TABS.get(0);
    }

    /**
     * The current tab's button is disabled, which TooltipButton draws as the selected state.
     */
    private void updateTabButtons() {
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).f_93623_ = !TABS.get(i).equals(currentTab);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        WorkbenchLayout.View view = WorkbenchLayout.fit(f_96543_, f_96544_);
        int left = view.screenFloor(view.left());
        int top = view.screenFloor(view.top());
        graphics.m_280509_(left, top, left + view.screenCeil(WorkbenchLayout.WIDTH), top + view.screenCeil(WorkbenchLayout.HEIGHT), COLOR_PANEL);
        graphics.m_280056_(f_96547_, f_96539_.getString() + " - " + currentTab, view.screenFloor(view.left() + MARGIN), view.screenFloor(view.top() + 8), COLOR_HEADER, false);

        int maxWidth = view.screenFloor(WorkbenchLayout.WIDTH - 2 * MARGIN);
        int rows = (WorkbenchLayout.HEIGHT - CONTENT_Y - 8) / LINE_HEIGHT;
        List<Line> lines = linesFor(currentTab);
        if (lines.size() > rows) {
            int hidden = lines.size() - rows + 1;
            lines = new ArrayList<>(lines.subList(0, rows - 1));
            lines.add(new Line("... and " + hidden + " more", COLOR_MUTED));
        }
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            String shown = UiTextFit.ellipsize(line.text(), maxWidth, f_96547_::m_92895_);
            graphics.m_280056_(f_96547_, shown, view.screenFloor(view.left() + MARGIN), view.screenFloor(view.top() + CONTENT_Y + i * LINE_HEIGHT), line.color(), false);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (TooltipButton button : tabButtons) {
            if (button.tooltipReady(mouseX, mouseY, CyteTiaConfig.TOOLTIP_DELAY_MS.get())) {
                DelayedTooltip.render(graphics, f_96547_, mouseX, mouseY, button.tooltipLines());
            }
        }
    }

    private List<Line> linesFor(String tab) {
        return switch (tab) {
            case "Crates" -> cratesLines();
            case "Loot" -> lootLines();
            case "Presets" -> presetLines();
            case "Preview" -> previewLines();
            case "History" -> historyLines();
            default -> dashboardLines();
        };
    }

    private List<Line> dashboardLines() {
        List<Line> lines = new ArrayList<>();
        lines.add(new Line("Match #" + snapshot.currentMatchId + "  seed " + snapshot.matchSeed + "  mode " + snapshot.generateMode, COLOR_HEADER));
        lines.add(new Line("Profiles: " + snapshot.profileCount + "  default: " + snapshot.defaultProfile, COLOR_TEXT));
        lines.add(new Line("Crates: " + snapshot.markedCrates + " marked, " + snapshot.generatedCrates + " generated, " + snapshot.openedCrates + " opened", COLOR_TEXT));
        lines.add(new Line("All players can edit: " + (snapshot.allPlayersCanEdit ? "yes" : "no"), COLOR_TEXT));
        if (snapshot.brrIntegrationVisible) {
            String brr = "BRR: " + snapshot.brrStatus;
            if (snapshot.brrMatchRunning) {
                brr += "  match #" + snapshot.brrMatchId;
            }
            if (snapshot.brrZoneActive) {
                brr += String.format(Locale.ROOT, "  zone radius %.1f", snapshot.brrZoneRadius);
            }
            lines.add(new Line(brr, COLOR_TEXT));
        }
        lines.add(new Line("Validation: " + validation.errorCount + " error(s), " + validation.warningCount + " warning(s)",
                validation.errorCount > 0 ? COLOR_BAD : validation.warningCount > 0 ? COLOR_WARN : COLOR_GOOD));
        validation.errors.forEach(error -> lines.add(new Line("ERROR: " + error, COLOR_BAD)));
        validation.warnings.forEach(warning -> lines.add(new Line("WARN: " + warning, COLOR_WARN)));
        return lines;
    }

    private List<Line> cratesLines() {
        List<Line> lines = new ArrayList<>();
        if (!snapshot.hasLookedContainer) {
            lines.add(new Line("Not looking at a container", COLOR_MUTED));
        } else if (snapshot.lookedCrate == null) {
            lines.add(new Line("Looking at " + snapshot.lookedX + " " + snapshot.lookedY + " " + snapshot.lookedZ + ": not marked", COLOR_TEXT));
        } else {
            lines.add(new Line("Looking at " + describe(snapshot.lookedCrate), COLOR_HEADER));
            lines.add(new Line("  marked by " + authorName(snapshot.lookedCrate.createdBy.name) + ", last change by " + authorName(snapshot.lookedCrate.lastModifiedBy.name), COLOR_MUTED));
        }
        lines.add(new Line("Marked crates: " + snapshot.crates.size(), COLOR_HEADER));
        for (CrateDto crate : snapshot.crates) {
            lines.add(new Line(describe(crate), crate.opened ? COLOR_MUTED : COLOR_TEXT));
        }
        return lines;
    }

    private List<Line> lootLines() {
        List<Line> lines = new ArrayList<>();
        for (ProfileSummary profile : snapshot.profiles) {
            lines.add(new Line("Profile " + profile.name + ": " + profile.itemCount + " entries, " + profile.tierCount + " tiers, by " + authorName(profile.lastModifiedBy.name), COLOR_HEADER));
            List<String> tiers = snapshot.tiers.stream().filter(tier -> tier.profile.equals(profile.name)).map(tier -> tier.id).toList();
            lines.add(new Line("  tiers: " + String.join(", ", tiers), COLOR_MUTED));
        }
        if (!lootEditors.isEmpty()) {
            List<String> editors = lootEditors.stream().map(editor -> editor.playerName() + " (" + editor.profile() + ")").toList();
            lines.add(new Line("Editing now: " + String.join(", ", editors), COLOR_WARN));
        }
        for (LootEntryDto entry : snapshot.lootEntries) {
            String text = entry.profile + " #" + entry.index + " " + entry.itemId + (entry.hasNbt ? " +nbt" : "")
                    + "  " + entry.rarity + "/" + entry.group + "  w" + entry.weight + "  x" + entry.min + "-" + entry.max
                    + (entry.maxPerCrate > 0 ? "  max " + entry.maxPerCrate : "")
                    + (entry.hasLinkedLoot ? "  links " + String.join(",", entry.linkedGroups) : "");
            lines.add(new Line(text, entry.invalidTaczData ? COLOR_BAD : COLOR_TEXT));
        }
        return lines;
    }

    private List<Line> presetLines() {
        List<Line> lines = new ArrayList<>();
        lines.add(new Line("Presets: " + snapshot.presets.size(), COLOR_HEADER));
        for (CratePresetDto preset : snapshot.presets) {
            lines.add(new Line(preset.id + ": " + preset.displayName + " -> " + preset.profile + "/" + preset.tier
                    + (preset.simpleMode ? " simple " + preset.simpleMinItems + "-" + preset.simpleMaxItems : "")
                    + "  " + preset.color, COLOR_TEXT));
            if (!preset.description.isBlank()) {
                lines.add(new Line("  " + preset.description, COLOR_MUTED));
            }
        }
        return lines;
    }

    private List<Line> previewLines() {
        List<Line> lines = new ArrayList<>();
        if (preview == null) {
            lines.add(new Line("No preview yet", COLOR_MUTED));
            return lines;
        }
        lines.add(new Line("Preview: profile=" + preview.profile + ", tier=" + preview.tier + ", amount=" + preview.amount, COLOR_HEADER));
        lines.add(new Line("Simulated crates: " + preview.simulatedCrates, COLOR_TEXT));
        lines.add(new Line(String.format(Locale.ROOT, "Average item stacks: %.2f", preview.averageStacks), COLOR_TEXT));
        lines.add(new Line(String.format(Locale.ROOT, "Crates with primary_weapon: %.2f%%", preview.primaryWeaponPercent), COLOR_TEXT));
        lines.add(new Line(String.format(Locale.ROOT, "Crates with healing: %.2f%%", preview.healingPercent), COLOR_TEXT));
        lines.add(new Line(String.format(Locale.ROOT, "Crates with legendary: %.2f%%", preview.legendaryPercent), COLOR_TEXT));
        lines.add(new Line(String.format(Locale.ROOT, "Crates with mythic: %.2f%%", preview.mythicPercent), COLOR_TEXT));
        lines.add(new Line("Top drops:", COLOR_HEADER));
        preview.topDrops.forEach(drop -> lines.add(new Line(drop.item + " - " + drop.count, COLOR_TEXT)));
        return lines;
    }

    private List<Line> historyLines() {
        List<Line> lines = new ArrayList<>();
        if (changeLog.isEmpty()) {
            lines.add(new Line("No changes recorded", COLOR_MUTED));
        }
        for (ChangeLogEntryDto entry : changeLog) {
            lines.add(new Line(entry.formattedTime + " " + authorName(entry.playerName) + " " + entry.action + " " + entry.targetType
                    + " " + entry.targetId + ": " + entry.summary, COLOR_TEXT));
        }
        return lines;
    }

    private static String describe(CrateDto crate) {
        return crate.dimension + " " + crate.x + " " + crate.y + " " + crate.z + "  " + crate.tier + "/" + crate.profile
                + (crate.presetId.isBlank() ? "" : "  preset " + crate.presetId)
                + (crate.opened ? "  opened" : "") + (crate.enabled ? "" : "  disabled");
    }

    private static String authorName(String name) {
        return name == null || name.isBlank() ? "unknown" : name;
    }

    private record Line(String text, int color) {
    }
}
