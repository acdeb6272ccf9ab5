/*
 * Runs a six-tab admin screen on a fixed canvas that WorkbenchLayout scales to the window. Each
 * build clears the control lists and creates them again from fields that outlive it: the tab, the
 * class, profile, entry and preset selections, the typed text and the scroll list. Button clicks
 * go to the server as packets through CyteTiaNetwork.CHANNEL. Replies arrive through the public
 * setters, which only store data; each frame the render method reads that data and draws the
 * panel, the tab's text lines, the widgets, field hints, icons and tooltips. While Loot is shown,
 * a presence message repeats on a tick count.
 */
package cytetia.client.gui;

import cytetia.client.ClientPacketHandlers;
import cytetia.client.gui.widgets.ColorBadgeWidget;
import cytetia.client.gui.widgets.DelayedTooltip;
import cytetia.client.gui.widgets.IconTooltipButton;
import cytetia.client.gui.widgets.PlayerHeadWidget;
import cytetia.client.gui.widgets.ScrollListWidget;
import cytetia.client.gui.widgets.TooltipButton;
import cytetia.config.CyteTiaConfig;
import cytetia.gui_data.ChangeAuthorDto;
import cytetia.gui_data.ChangeLogEntryDto;
import cytetia.gui_data.CrateDto;
import cytetia.gui_data.CratePresetDto;
import cytetia.gui_data.GuiSnapshot;
import cytetia.gui_data.LootEditorPresenceDto;
import cytetia.gui_data.LootEntryDto;
import cytetia.gui_data.PreviewDto;
import cytetia.gui_data.ProfileSummary;
import cytetia.gui_data.TierSummary;
import cytetia.gui_data.ValidationDto;
import cytetia.network.CyteTiaNetwork;
import cytetia.network.packet.AddHeldItemToProfilePacket;
import cytetia.network.packet.AddRegistryItemsPacket;
import cytetia.network.packet.ApplyClassToLookedContainerPacket;
import cytetia.network.packet.ApplyPresetToLookedContainerPacket;
import cytetia.network.packet.AutoLinkTaczAmmoPacket;
import cytetia.network.packet.BindClassToHeldWandPacket;
import cytetia.network.packet.BindPresetToHeldWandPacket;
import cytetia.network.packet.BulkMarkLoadedCratesPacket;
import cytetia.network.packet.ClearLootEntriesPacket;
import cytetia.network.packet.ClearLootEntryLinksPacket;
import cytetia.network.packet.DeleteCratePresetPacket;
import cytetia.network.packet.DeleteLootEntriesPacket;
import cytetia.network.packet.DeleteLootEntryPacket;
import cytetia.network.packet.DuplicateLootEntryPacket;
import cytetia.network.packet.ImportHotbarPacket;
import cytetia.network.packet.ImportLookedChestPacket;
import cytetia.network.packet.MatchStartFromGuiPacket;
import cytetia.network.packet.ReplaceLootEntryWithHeldPacket;
import cytetia.network.packet.RequestChangeLogPacket;
import cytetia.network.packet.RequestGuiSnapshotPacket;
import cytetia.network.packet.RerollLookedCratePacket;
import cytetia.network.packet.RunPreviewPacket;
import cytetia.network.packet.RunValidationPacket;
import cytetia.network.packet.SaveCratePresetPacket;
import cytetia.network.packet.UnmarkLookedCratePacket;
import cytetia.network.packet.UpdateLootEditorPresencePacket;
import cytetia.network.packet.UpdateLootEntryPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The admin workbench: one tab button per page over the 432x304 canvas, the page's controls (each
 * sends one server-bound packet), and the page's text drawn from the last snapshot and the
 * validation, preview, change-log and editor data the server sent. A new snapshot replaces the
 * validation and change log it carries and rebuilds the controls, keeping the tab, the selections
 * and the typed text.
 */
public class CyteTiaAdminScreen extends Screen {
    /**
     * Order sets the tab buttons from left to right; the first name is the fallback that
     * normalizeTab returns, and the names double as the switch keys used throughout.
     */
    private static final List<String> TABS = List.of("Dashboard", "Crates", "Loot", "Presets", "Preview", "History");
    /**
     * Read with the same index as TABS when the tab buttons are built, so both lists must keep the
     * same size and order.
     */
    private static final List<String> TAB_HINTS = List.of(
            "Match, counts, validation and BRR status",
            "The looked-at crate and all marked crates",
            "Profiles and their loot entries",
            "Saved crate presets",
            "The last preview result",
            "Recent changes and their authors");
    /**
     * Order matches the value list and the maxLengths array in initLoot; each label also keys the
     * typed text as "Loot/<label>" and the hints map.
     */
    private static final List<String> ENTRY_FIELDS = List.of("Rarity", "Group", "Weight", "Min", "Max", "Max/crate", "Links");
    /**
     * Order matches the value list and the maxLengths array in initPresets; each label keys the
     * typed text as "Presets/<label>".
     */
    private static final List<String> PRESET_FIELDS = List.of("Id", "Name", "Profile", "Tier", "Colour", "Description", "Icon");
    /**
     * Layout values are canvas units; x, y and size turn them into screen pixels through the
     * current view.
     */
    private static final int MARGIN = 12;
    private static final int TAB_Y = 24;
    /**
     * Six tabs of 66 with a gap of 4 end at 12 + 5 * 70 + 66 = 428, inside the 432-wide canvas.
     */
    private static final int TAB_WIDTH = 66;
    private static final int TAB_HEIGHT = 18;
    private static final int CONTENT_Y = 48;
    private static final int LINE_HEIGHT = 12;
    private static final int ROW_HEIGHT = 16;
    /**
     * Rows shown at once: entry and preset buttons, crate lines, history lines.
     */
    private static final int LIST_ROWS = 10;
    /**
     * Seven crate lines of 12 from CRATE_LIST_Y (212) end at 296, above the canvas bottom at 304.
     */
    private static final int CRATE_ROWS = 7;
    /**
     * Nineteen lines of 12 from the History text top (68) end at 296, like the crate list.
     */
    private static final int HISTORY_ROWS = 19;
    /**
     * The Crates tab's text: the looked crate above the class frame, the marked crates below it,
     * their heading one line above the list.
     */
    private static final int CRATES_TEXT_Y = 92;
    /**
     * The crate list and its scroll track both start here; cratesLines pads its upper text so the
     * list lines land from this y on.
     */
    private static final int CRATE_LIST_Y = 212;
    /**
     * Class buttons a row holds in the class frame; it has room for two rows.
     */
    private static final int CLASS_COLUMNS = 7;
    /**
     * Width of every scroll track and thumb, also used for the thumb hit test on a press.
     */
    private static final int THUMB_WIDTH = 4;
    /**
     * The server drops an editor silent for 100 ticks; the Loot tab says it is there every 40.
     */
    private static final int HEARTBEAT_TICKS = 40;
    /**
     * Colours are ARGB with full alpha; ACCENT tints the tab buttons and fills the scroll thumb.
     */
    private static final int ACCENT = 0xFF3F76FF;
    private static final int COLOR_PANEL = 0xFF111419;
    private static final int COLOR_FRAME = 0xFF1A1F27;
    private static final int COLOR_TEXT = 0xFFE0E3E6;
    private static final int COLOR_HEADER = 0xFFFFFFFF;
    private static final int COLOR_MUTED = 0xFF9AA2AB;
    private static final int COLOR_GOOD = 0xFF55FF55;
    private static final int COLOR_WARN = 0xFFFFAA00;
    private static final int COLOR_BAD = 0xFFFF5555;

    /**
     * Always one of TABS, since both the constructor and setCurrentTab pass the name through
     * normalizeTab.
     */
    private String currentTab;
    /**
     * Never null: setSnapshot replaces a null snapshot with an empty one, so render code can read
     * it at any time.
     */
    private GuiSnapshot snapshot = new GuiSnapshot();
    private ValidationDto validation = new ValidationDto();
    /**
     * Stays null until the server sends a preview; previewLines shows a placeholder line for that
     * case.
     */
    private PreviewDto preview;
    private List<ChangeLogEntryDto> changeLog = List.of();
    private List<LootEditorPresenceDto> lootEditors = List.of();
    /**
     * Holds every button of the current build, tab buttons included, so render can show their
     * delayed tooltips.
     */
    private final List<TooltipButton> buttons = new ArrayList<>();
    private final List<EditBox> boxes = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    /**
     * Per field label of the current tab: the value a blank field stands for, drawn grey in it.
     */
    private final Map<String, String> hints = new HashMap<>();
    /**
     * Typed text by "tab/label", kept while the controls are rebuilt.
     */
    private final Map<String, String> typed = new HashMap<>();
    /**
     * Scroll state of whichever list the current tab shows; it is reset on a tab or profile change
     * because the offset belongs to the list that was shown.
     */
    private final ScrollListWidget list = new ScrollListWidget();
    /**
     * Replaced at each build from the screen size; the starting value only covers calls made
     * before the first build.
     */
    private WorkbenchLayout.View view = WorkbenchLayout.fit(0, 0);
    /**
     * Row offset the entry or preset rows were last built at; render rebuilds when the list's row
     * offset drifts away from it.
     */
    private int builtOffset;
    /**
     * Empty until a class button is pressed; the class packets send it as it is.
     */
    private String selectedClass = "";
    /**
     * Read through lootProfile(), which swaps in a profile that exists in the current snapshot.
     */
    private String lootProfile = "";
    /**
     * Selected entry indices of the loot profile, in click order; the last one is edited.
     */
    private final List<Integer> selectedEntries = new ArrayList<>();
    /**
     * Empty means no preset is selected; selectPreset toggles it.
     */
    private String selectedPreset = "";
    /**
     * Ticks since the last presence message while on Loot; reset when the tab changes.
     */
    private int heartbeatTicks;
    /**
     * Makes only the first build send the snapshot request; rebuilds after a reply do not ask
     * again.
     */
    private boolean snapshotRequested;
    /**
     * While the list's thumb is dragged, where in it the mouse pressed (canvas units); else -1.
     */
    private int thumbDragOffset = -1;

    /**
     * Any name is accepted: normalizeTab maps it to a known tab, or to Dashboard.
     */
    public CyteTiaAdminScreen(String tab) {
        super(Component.m_237113_("CyteTia Workbench"));
        // The title text built here is later drawn with the tab name after it in the header.
        this.currentTab = normalizeTab(tab);
    }

    /**
     * Builds the screen's controls: tab buttons first, then the current tab's own controls, all
     * placed through the view fitted to the current size.
     */
    @Override
    protected void m_7856_() {
        // Fitted again on each build, so a resize or rebuild places everything for the current
        // window size.
        view = WorkbenchLayout.fit(f_96543_, f_96544_);
        // The lists are emptied so they hold only the controls and labels of this build, and hints
        // only the current tab's fields.
        buttons.clear();
        boxes.clear();
        labels.clear();
        hints.clear();
        for (int i = 0; i < TABS.size(); i++) {
            String tab = TABS.get(i);
            // Tab i starts at canvas x 12 + i * 70; for example Loot, at index 2, starts at 152.
            TooltipButton button = new TooltipButton(x(MARGIN + i * (TAB_WIDTH + 4)), y(TAB_Y), size(TAB_WIDTH), size(TAB_HEIGHT),
                    Component.m_237113_(tab), pressed -> setCurrentTab(tab), List.of(Component.m_237113_(TAB_HINTS.get(i))), ACCENT);
            // The current tab's button is disabled, which TooltipButton draws as the selected state.
            button.f_93623_ = !tab.equals(currentTab);
            // The widget handed back is kept in buttons so its tooltip can be drawn in render.
            buttons.add(m_142416_(button));
        }
        switch (currentTab) {
            case "Crates" -> initCrates();
            case "Loot" -> initLoot();
            case "Presets" -> initPresets();
            case "Preview" -> initPreview();
            // History adds no controls of its own; its text and scroll track come from render.
            case "History" -> { }
            default -> initDashboard();
        }
        // Opened by a command or a wand alike, the screen asks for current data once, its
        // controls built; the reply's snapshot builds them again.
        if (!snapshotRequested) {
            snapshotRequested = true;
            send(new RequestGuiSnapshotPacket());
        }
    }

    private void initDashboard() {
        // The Seed hint is empty, so a blank field means no seed: startMatch then sends 0 with the
        // flag saying none was typed.
        field("Seed", "", MARGIN, CONTENT_Y, 28, 100, 20);
        button("Start match", "Starts a match, with the typed seed if any", 146, CONTENT_Y, 80, this::startMatch);
        // The reply's validation reaches setValidation, and the Dashboard text shows it the next
        // frame.
        button("Run validation", "Reloads and validates every profile", 230, CONTENT_Y, 96, () -> send(new RunValidationPacket()));
        button("Refresh", "Asks the server for a fresh snapshot", 330, CONTENT_Y, 60, () -> send(new RequestGuiSnapshotPacket()));
    }

    private void initCrates() {
        // Label for the class frame, drawn with the field labels in render.
        labels.add(new Label("Class", MARGIN, WorkbenchLayout.CLASS_TITLE_Y));
        // After the profile's classes, "random": a wand bound to it rolls a class per click.
        TierSummary random = new TierSummary();
        random.id = "random";
        random.displayName = "A class rolled per wand click";
        // Only tiers of the snapshot's default profile are offered, followed by the random entry.
        List<TierSummary> classes = Stream.concat(snapshot.tiers.stream().filter(tier -> tier.profile.equals(snapshot.defaultProfile)), Stream.of(random)).toList();
        for (int i = 0; i < classes.size(); i++) {
            TierSummary tier = classes.get(i);
            // Buttons fill CLASS_COLUMNS per row at a 58 step and 20 per row; class index 8 sits
            // in column 1 (x 72) of row 1 (CLASS_FRAME_Y + 26).
            TooltipButton button = new TooltipButton(x(MARGIN + 2 + i % CLASS_COLUMNS * 58), y(WorkbenchLayout.CLASS_FRAME_Y + 6 + i / CLASS_COLUMNS * 20),
                    size(56), size(16), Component.m_237113_(tier.id),
                    pressed -> { selectedClass = tier.id; rebuild(); },
                    List.of(Component.m_237113_(tier.displayName + ": choose it for apply, bind and bulk mark")), ColorBadgeWidget.parseColor(tier.color));
            // The chosen class's button is disabled, so it draws as selected, as the tab buttons
            // do.
            button.f_93623_ = !tier.id.equals(selectedClass);
            buttons.add(m_142416_(button));
        }
        button("Apply to looked", "Marks the looked container with the class", MARGIN, CONTENT_Y, 100, () -> send(new ApplyClassToLookedContainerPacket(selectedClass)));
        button("Bind to wand", "Binds the class to the held wand", 116, CONTENT_Y, 86, () -> send(new BindClassToHeldWandPacket(selectedClass)));
        button("Unmark looked", "Unmarks the looked crate", 206, CONTENT_Y, 96, () -> send(new UnmarkLookedCratePacket()));
        button("Reroll looked", "Rolls the looked crate's loot again", 306, CONTENT_Y, 96, () -> send(new RerollLookedCratePacket()));
        // The hint "32" means a blank Radius field sends 32 through value() and number().
        field("Radius", "32", MARGIN, 68, 40, 40, 5);
        button("Bulk mark class", "Marks loaded containers in the radius with the class", 96, 68, 104, () -> bulkMark(false));
        button("Bulk balanced", "Marks loaded containers in the radius with balanced classes", 204, 68, 96, () -> bulkMark(true));
    }

    private void initLoot() {
        // Pressing cycles the profile and rebuilds, so the label always names the profile shown.
        button("Profile: " + lootProfile(), "Shows the next profile", MARGIN, CONTENT_Y, 150, this::nextProfile);
        List<LootEntryDto> entries = lootEntries();
        // Recorded so render can tell when scrolling has moved far enough to need new row buttons.
        builtOffset = list.rowOffset(maxOffset());
        // Shows at most ten rows starting at the scroll offset; with 25 entries and offset 15,
        // entries 15 to 24 get buttons.
        for (int i = 0; i < LIST_ROWS && builtOffset + i < entries.size(); i++) {
            LootEntryDto entry = entries.get(builtOffset + i);
            // The entry's own index, not its list position, is shown and toggled, and selected
            // rows get a star.
            String label = (selectedEntries.contains(entry.index) ? "* #" : "#") + entry.index + " " + entry.itemId + " " + entry.rarity + " w" + entry.weight;
            // Rows start at canvas x 30, leaving the 16-pixel strip at MARGIN for the item icon
            // that render draws beside each row.
            row(label, 30, 66 + i * ROW_HEIGHT, 204, () -> toggleEntry(entry.index),
                    entry.group + ", count " + entry.min + "-" + entry.max + (entry.taczHint.isBlank() ? "" : ", " + entry.taczHint),
                    "last change by " + authorName(entry.lastModifiedBy.name));
        }
        LootEntryDto edited = editedEntry();
        // The edited entry's values become the field hints, so a field left blank saves the
        // current value; with nothing selected every hint is empty.
        List<String> current = edited == null ? List.of("", "", "", "", "", "", "") : List.of(edited.rarity, edited.group,
                String.valueOf(edited.weight), String.valueOf(edited.min), String.valueOf(edited.max), String.valueOf(edited.maxPerCrate), String.join(",", edited.linkedGroups));
        // Caps per field in ENTRY_FIELDS order.
        int[] maxLengths = {64, 64, 9, 9, 9, 9, 512};
        for (int i = 0; i < ENTRY_FIELDS.size(); i++) {
            // Fields stack down the right side from y 48 in steps of 16, so Links sits at y 144.
            field(ENTRY_FIELDS.get(i), current.get(i), 242, CONTENT_Y + i * ROW_HEIGHT, 56, 122, maxLengths[i]);
        }
        button("Save entry", "Saves the fields to the edited entry", 242, 162, 88, this::saveEntry);
        button("Delete", "Deletes the selected entries", 334, 162, 86, this::deleteEntries);
        button("Duplicate", "Copies the edited entry", 242, 178, 88, () -> withEntry(entry -> new DuplicateLootEntryPacket(entry.profile, entry.index)));
        button("Replace held", "Puts the held item in the edited entry", 334, 178, 86, () -> withEntry(entry -> new ReplaceLootEntryWithHeldPacket(entry.profile, entry.index)));
        button("Clear links", "Clears the edited entry's linked ammo and groups", 242, 194, 88, () -> withEntry(entry -> new ClearLootEntryLinksPacket(entry.profile, entry.index)));
        button("Link ammo", "Links TaCZ ammo to the edited gun entry", 334, 194, 86, () -> withEntry(entry -> new AutoLinkTaczAmmoPacket(entry.profile, entry.index)));
        button("Add held", "Adds the held item with the rarity, group and weight", 242, 210, 88, this::addHeld);
        button("Clear all", "Deletes every entry of the profile", 334, 210, 86, () -> {
            // The selection is dropped first because the indices will no longer exist once the
            // profile is cleared.
            dropSelection();
            send(new ClearLootEntriesPacket(lootProfile()));
        });
        // The packet carries only the rarity, not the shown profile, as the tooltip says the items
        // go to the default profile.
        button("Import hotbar", "Adds the hotbar items to the default profile with the rarity", 242, 226, 88, () -> send(new ImportHotbarPacket(value("Rarity"))));
        button("Import chest", "Adds the looked container's items to the default profile", 334, 226, 86, () -> send(new ImportLookedChestPacket(value("Rarity"))));
        field("Filter", "", 242, 244, 56, 122, 64);
        // The matching ids are computed when clicked, from the filter text typed at that moment.
        button("Add registry", "Adds the registry items matching the filter to the default profile", 242, 260, 178,
                () -> send(new AddRegistryItemsPacket(value("Rarity"), registryMatches())));
    }

    private void initPresets() {
        // Same scroll bookkeeping as the Loot rows, over the snapshot's presets.
        builtOffset = list.rowOffset(maxOffset());
        for (int i = 0; i < LIST_ROWS && builtOffset + i < snapshot.presets.size(); i++) {
            CratePresetDto preset = snapshot.presets.get(builtOffset + i);
            // Rows start at x 80, leaving room at MARGIN for the tier badge that render draws
            // beside each row.
            row((preset.id.equals(selectedPreset) ? "* " : "") + preset.id + ": " + preset.displayName, 80, 66 + i * ROW_HEIGHT, 154,
                    () -> selectPreset(preset.id), preset.profile + "/" + preset.tier + " " + preset.mode, preset.description);
        }
        CratePresetDto shown = selectedPresetDto();
        // With no preset selected, the hints fall back to the default profile and tier "common",
        // so Save with those blank uses them.
        if (shown == null) {
            shown = new CratePresetDto();
            shown.profile = snapshot.defaultProfile;
            shown.tier = "common";
        }
        // The selected preset's values become hints, so blank fields save its current values.
        List<String> current = List.of(shown.id, shown.displayName, shown.profile, shown.tier, shown.color, shown.description, shown.icon);
        // The packet's decode caps, in field order.
        int[] maxLengths = {64, 128, 64, 64, 16, 256, 64};
        for (int i = 0; i < PRESET_FIELDS.size(); i++) {
            field(PRESET_FIELDS.get(i), current.get(i), 242, CONTENT_Y + i * ROW_HEIGHT, 66, 112, maxLengths[i]);
        }
        // Each value falls back to its hint when blank, so only the fields typed into change the
        // saved preset.
        button("Save preset", "Saves the fields as a preset", 242, 162, 88, () -> send(new SaveCratePresetPacket(value("Id"), value("Name"),
                value("Profile"), value("Tier"), value("Colour"), value("Description"), value("Icon"))));
        // Delete, bind and apply all use the Id field's value, which is the selected preset's id
        // when left blank.
        button("Delete preset", "Deletes the preset", 334, 162, 86, () -> send(new DeleteCratePresetPacket(value("Id"))));
        button("Bind to wand", "Binds the preset to the held preset wand", 242, 178, 88, () -> send(new BindPresetToHeldWandPacket(value("Id"))));
        button("Apply to looked", "Applies the preset to the looked container", 242, 194, 178, () -> send(new ApplyPresetToLookedContainerPacket(value("Id"))));
    }

    private void initPreview() {
        // The Profile, Tier, Amount and Seed hints are the values a blank field sends.
        field("Profile", snapshot.defaultProfile, 242, CONTENT_Y, 56, 122, 64);
        field("Tier", "common", 242, 64, 56, 122, 64);
        field("Amount", "100", 242, 80, 56, 122, 9);
        field("Seed", "0", 242, 96, 56, 122, 20);
        // Amount and Seed are both parsed before the check, so two bad fields give two chat
        // messages and nothing is sent.
        button("Run preview", "Simulates crates; seed 0 is the match seed", 242, 114, 178, () -> {
            Integer amount = number("Amount", Integer::valueOf);
            Long seed = number("Seed", Long::valueOf);
            if (amount != null && seed != null) {
                send(new RunPreviewPacket(value("Profile"), value("Tier"), amount, seed));
            }
        });
    }

    private void button(String label, String hint, int x, int y, int width, Runnable action) {
        // Canvas position and width go through x, y and size; every button here is 16 high.
        buttons.add(m_142416_(new TooltipButton(x(x), y(y), size(width), size(16), Component.m_237113_(label),
                pressed -> action.run(), List.of(Component.m_237113_(hint)))));
    }

    private void row(String label, int x, int y, int width, Runnable action, String... hint) {
        // Blank hint lines are skipped, so an entry without a TaCZ hint or a preset without a
        // description gets no empty tooltip line.
        List<Component> tooltip = new ArrayList<>();
        for (String line : hint) {
            if (!line.isBlank()) {
                tooltip.add(Component.m_237113_(line));
            }
        }
        buttons.add(m_142416_(new IconTooltipButton(x(x), y(y), size(width), size(14), Component.m_237113_(label), pressed -> action.run(), tooltip)));
    }

    /**
     * A labelled text box; its message is the label, so the host can click it by name. A blank box
     * stands for the hint.
     */
    private void field(String label, String hint, int x, int y, int labelWidth, int width, int maxLength) {
        // The key includes the tab, so fields that share a label on different tabs, such as Seed
        // or Profile, keep separate text.
        String key = currentTab + "/" + label;
        labels.add(new Label(label, x, y + 4));
        // Keyed by label only; that works because hints is cleared on each build and holds only
        // the current tab's fields.
        hints.put(label, hint);
        // The box starts after the label width; its message is the label, which render and
        // setSnapshot use to find it again.
        EditBox box = new EditBox(f_96547_, x(x + labelWidth), y(y), size(width), size(14), Component.m_237113_(label));
        box.m_94199_(maxLength);
        // Restoring the saved text and writing each change back lets typed text outlive a rebuild.
        box.m_94144_(typed.getOrDefault(key, ""));
        box.m_94151_(value -> typed.put(key, value));
        boxes.add(m_142416_(box));
    }

    private int x(int canvas) {
        // The view's origin is added before the conversion, and positions round down to whole
        // pixels.
        return view.screenFloor(view.left() + canvas);
    }

    private int y(int canvas) {
        return view.screenFloor(view.top() + canvas);
    }

    private int size(int canvas) {
        // Lengths round up, so a control never shrinks below its canvas size.
        return view.screenCeil(canvas);
    }

    /**
     * Builds the controls again for the current state, as the game does on a resize.
     */
    private void rebuild() {
        // Before the screen is shown there is no game client and nothing is rebuilt; afterwards
        // the screen's setup runs again at the same size, which reaches m_7856_.
        if (f_96541_ != null) {
            m_6575_(f_96541_, f_96543_, f_96544_);
        }
    }

    /**
     * The typed text of the current tab's field, or its hint when blank.
     */
    private String value(String label) {
        // Reads only the current tab's text, so calls from a button always see that tab's fields.
        String text = typed.getOrDefault(currentTab + "/" + label, "");
        return text.isBlank() ? hints.getOrDefault(label, "") : text;
    }

    /**
     * The field's number (0 when blank), or null when it is not one: chat then says so.
     */
    private <T> T number(String label, Function<String, T> parse) {
        // Uses the hint when blank; a field that is blank with an empty hint parses as 0, so a
        // blank Seed on the dashboard gives 0L.
        String text = value(label).trim();
        try {
            return parse.apply(text.isEmpty() ? "0" : text);
        } catch (NumberFormatException e) {
            // The error is shown through the same handler as a server's operation result, and null
            // makes the caller send nothing.
            ClientPacketHandlers.receiveOperationResult(false, label + " must be a number");
            return null;
        }
    }

    private static void send(Object packet) {
        // Every control goes through this one channel; the screen keeps no reply state except what
        // the setters store.
        CyteTiaNetwork.CHANNEL.sendToServer(packet);
    }

    private void startMatch() {
        Long seed = number("Seed", Long::valueOf);
        if (seed != null) {
            // The flag tells the server whether a seed was typed; a blank field sends false
            // together with 0.
            send(new MatchStartFromGuiPacket(!value("Seed").isBlank(), seed));
        }
    }

    private void bulkMark(boolean balanced) {
        Integer radius = number("Radius", Integer::valueOf);
        if (radius != null) {
            // The selected class goes along even in balanced mode, and the flag picks which kind
            // of marking the server does.
            send(new BulkMarkLoadedCratesPacket(radius, selectedClass, balanced));
        }
    }

    private String lootProfile() {
        // Names come from the current snapshot, so a profile that vanished is replaced here.
        List<String> names = snapshot.profiles.stream().map(profile -> profile.name).toList();
        if (!names.contains(lootProfile)) {
            // Keeps the stored name when it exists; otherwise the default profile when listed, or
            // when there are no profiles, else the first. Profiles a and b with default c give a.
            lootProfile = names.isEmpty() || names.contains(snapshot.defaultProfile) ? snapshot.defaultProfile : names.get(0);
        }
        return lootProfile;
    }

    private void nextProfile() {
        List<String> names = snapshot.profiles.stream().map(profile -> profile.name).toList();
        if (names.isEmpty()) {
            return;
        }
        // lootProfile() returns a listed name when any exist, so the index is found; from the last
        // profile the modulo wraps to the first.
        lootProfile = names.get((names.indexOf(lootProfile()) + 1) % names.size());
        // Selected indices belong to the old profile, so they go; the scroll resets and the
        // presence message names the new profile.
        dropSelection();
        list.reset();
        sendPresence(true);
        rebuild();
    }

    private List<LootEntryDto> lootEntries() {
        String profile = lootProfile();
        // Filtered afresh on each call, so it always follows the latest snapshot and the current
        // profile.
        return snapshot.lootEntries.stream().filter(entry -> entry.profile.equals(profile)).toList();
    }

    private LootEntryDto editedEntry() {
        if (selectedEntries.isEmpty()) {
            return null;
        }
        // The last index clicked is the edited one; null when that entry is no longer in the
        // profile.
        int index = selectedEntries.get(selectedEntries.size() - 1);
        return lootEntries().stream().filter(entry -> entry.index == index).findFirst().orElse(null);
    }

    /**
     * A click selects an entry or drops it from the selection; the fields then show the last one
     * selected.
     */
    private void toggleEntry(int index) {
        // The boxed Integer makes remove match by value rather than by position; when nothing was
        // removed the index is added.
        if (!selectedEntries.remove(Integer.valueOf(index))) {
            selectedEntries.add(index);
        }
        // The typed entry text is cleared so the fields show the newly edited entry's values as
        // hints.
        ENTRY_FIELDS.forEach(label -> typed.remove("Loot/" + label));
        rebuild();
    }

    /**
     * Entry indices shift when entries go, so deleting drops the selection and its typed fields.
     */
    private void dropSelection() {
        // No rebuild here: callers either rebuild afterwards or wait for the snapshot that the
        // server's change brings.
        selectedEntries.clear();
        ENTRY_FIELDS.forEach(label -> typed.remove("Loot/" + label));
    }

    private void withEntry(Function<LootEntryDto, Object> packet) {
        LootEntryDto entry = editedEntry();
        // Without an edited entry a chat message is shown and no packet is built.
        if (entry == null) {
            ClientPacketHandlers.receiveOperationResult(false, "Select a loot entry");
        } else {
            send(packet.apply(entry));
        }
    }

    private void saveEntry() {
        // All four numbers are parsed before any is used; a failure aborts the save, and blank
        // fields send the edited entry's current values.
        Integer weight = number("Weight", Integer::valueOf);
        Integer min = number("Min", Integer::valueOf);
        Integer max = number("Max", Integer::valueOf);
        Integer maxPerCrate = number("Max/crate", Integer::valueOf);
        if (weight != null && min != null && max != null && maxPerCrate != null) {
            // Profile and index come from the edited entry, not from the Loot profile button.
            withEntry(entry -> new UpdateLootEntryPacket(entry.profile, entry.index, value("Rarity"), value("Group"), weight, min, max, maxPerCrate, value("Links")));
        }
    }

    /**
     * One selected entry goes by DeleteLootEntryPacket, several by DeleteLootEntriesPacket.
     */
    private void deleteEntries() {
        // Copied because dropSelection empties the selection before the packet is built.
        List<Integer> indices = List.copyOf(selectedEntries);
        if (indices.isEmpty()) {
            ClientPacketHandlers.receiveOperationResult(false, "Select a loot entry");
            return;
        }
        dropSelection();
        // Both delete packets name the profile the Loot tab shows.
        send(indices.size() == 1 ? new DeleteLootEntryPacket(lootProfile(), indices.get(0)) : new DeleteLootEntriesPacket(lootProfile(), indices));
    }

    private void addHeld() {
        // With no entry selected the Weight hint is empty, so a blank field sends weight 0.
        Integer weight = number("Weight", Integer::valueOf);
        if (weight != null) {
            send(new AddHeldItemToProfilePacket(lootProfile(), value("Rarity"), value("Group"), weight));
        }
    }

    /**
     * Item registry ids containing the typed filter, ignoring case; none while it is blank.
     */
    private List<String> registryMatches() {
        // Reads the typed text directly because the Filter hint is empty anyway.
        String filter = typed.getOrDefault("Loot/Filter", "").trim().toLowerCase(Locale.ROOT);
        if (filter.isEmpty()) {
            return List.of();
        }
        // Scans every registered item id as "namespace:path"; those ids are lowercase, so a filter
        // of "sword" matches one such as "minecraft:iron_sword".
        return ForgeRegistries.ITEMS.getKeys().stream().map(ResourceLocation::toString).filter(id -> id.contains(filter)).toList();
    }

    private void sendPresence(boolean editing) {
        // The presence message names the profile shown, so others see which profile this player
        // edits.
        send(new UpdateLootEditorPresencePacket(editing, lootProfile()));
    }

    private CratePresetDto selectedPresetDto() {
        // Null when no preset is selected or the selected id has left the snapshot.
        return snapshot.presets.stream().filter(preset -> preset.id.equals(selectedPreset)).findFirst().orElse(null);
    }

    private void selectPreset(String id) {
        // Clicking the selected preset again clears the selection.
        selectedPreset = id.equals(selectedPreset) ? "" : id;
        // Typed preset text is cleared so the fields show the new selection's values as hints.
        PRESET_FIELDS.forEach(label -> typed.remove("Presets/" + label));
        rebuild();
    }

    /**
     * Leaving the Loot tab ends the editor presence, entering it starts it, and entering History
     * asks for the change log.
     */
    public void setCurrentTab(String tab) {
        String next = normalizeTab(tab);
        // Returns early on the same tab, so no presence message or change-log request is repeated.
        if (next.equals(currentTab)) {
            return;
        }
        if ("Loot".equals(currentTab)) {
            // The end of presence is sent while the old tab is still current, before the switch.
            sendPresence(false);
        }
        currentTab = next;
        // Counting restarts, so the first heartbeat follows 40 ticks after the presence sent on
        // entering Loot.
        heartbeatTicks = 0;
        list.reset();
        if ("Loot".equals(next)) {
            sendPresence(true);
        } else if ("History".equals(next)) {
            send(new RequestChangeLogPacket());
        }
        rebuild();
    }

    public void setSnapshot(GuiSnapshot snapshot) {
        // Null parts fall back to empty values, so the render code can read fields without null
        // checks.
        this.snapshot = snapshot == null ? new GuiSnapshot() : snapshot;
        this.validation = this.snapshot.validation == null ? new ValidationDto() : this.snapshot.validation;
        this.changeLog = this.snapshot.recentChanges == null ? List.of() : this.snapshot.recentChanges;
        // Drops selected indices no longer in the shown profile; the rest keep their click order,
        // and the last is still the edited one.
        List<Integer> indices = lootEntries().stream().map(entry -> entry.index).toList();
        selectedEntries.retainAll(indices);
        // A box being typed into keeps the focus, as another editor's change may come at any time.
        String focused = boxes.stream().filter(EditBox::m_93696_).map(box -> box.m_6035_().getString()).findFirst().orElse("");
        rebuild();
        // Focuses the new box with the same label, so typing goes on after another editor's change
        // arrives.
        boxes.stream().filter(box -> box.m_6035_().getString().equals(focused)).findFirst().ifPresent(this::m_7522_);
    }

    public void setValidation(ValidationDto validation) {
        // No rebuild is needed: render reads validation each frame, and the next snapshot replaces
        // it again.
        this.validation = validation == null ? new ValidationDto() : validation;
    }

    public void setPreview(PreviewDto preview) {
        // Null is kept and shows as "No preview yet" in previewLines.
        this.preview = preview;
    }

    public void setChangeLog(List<ChangeLogEntryDto> entries) {
        // Replaced again by the change list of the next snapshot.
        this.changeLog = entries == null ? List.of() : entries;
    }

    public void setLootEditors(List<LootEditorPresenceDto> editors) {
        // Shown on the Loot tab, minus this player's own entry.
        this.lootEditors = editors == null ? List.of() : editors;
    }

    @Override
    public void m_86600_() {
        // Counts only while on Loot; on the 40th counted tick the presence is sent again and the
        // count restarts.
        if ("Loot".equals(currentTab) && ++heartbeatTicks >= HEARTBEAT_TICKS) {
            heartbeatTicks = 0;
            sendPresence(true);
        }
    }

    @Override
    public void m_7861_() {
        // Ends the presence announced by the Loot tab when this runs while Loot is shown.
        if ("Loot".equals(currentTab)) {
            sendPresence(false);
        }
    }

    /**
     * Unknown or blank names open the dashboard; matching ignores case, so "crates" opens Crates.
     */
    private static String normalizeTab(String tab) {
        for (String name : TABS) {
            // Trimmed and compared ignoring case; null counts as blank.
            if (name.equalsIgnoreCase(tab == null ? "" : tab.trim())) {
                return name;
            }
        }
        return TABS.get(0);
    }

    private int maxOffset() {
        // Rows the list can scroll past; 25 loot entries in a 10-row list give 15. Tabs without a
        // list give 0.
        return switch (currentTab) {
            case "Crates" -> Math.max(0, snapshot.crates.size() - CRATE_ROWS);
            case "Loot" -> Math.max(0, lootEntries().size() - LIST_ROWS);
            case "Presets" -> Math.max(0, snapshot.presets.size() - LIST_ROWS);
            case "History" -> Math.max(0, changeLog.size() - HISTORY_ROWS);
            default -> 0;
        };
    }

    /**
     * The scroll track right of the tab's list, or null on a tab without one.
     */
    private Track track() {
        // The Crates and History tracks sit on the canvas's right edge (x 420); the Loot and
        // Presets track sits at x 236, between the rows ending at 234 and the fields at 242.
        return switch (currentTab) {
            case "Crates" -> new Track(WorkbenchLayout.WIDTH - MARGIN, CRATE_LIST_Y, CRATE_ROWS * LINE_HEIGHT, CRATE_ROWS);
            case "Loot", "Presets" -> new Track(236, 66, LIST_ROWS * ROW_HEIGHT, LIST_ROWS);
            case "History" -> new Track(WorkbenchLayout.WIDTH - MARGIN, 68, HISTORY_ROWS * LINE_HEIGHT, HISTORY_ROWS);
            default -> null;
        };
    }

    /**
     * A press on the list's thumb starts dragging it.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Mouse coordinates are turned into canvas units relative to the canvas origin, the space
        // the track uses.
        Track track = track();
        int maxOffset = maxOffset();
        double x = view.canvas(mouseX) - view.left();
        double y = view.canvas(mouseY) - view.top();
        // Only the left button, on a tab with a track, inside the thumb's width.
        if (track != null && button == 0 && x >= track.x() && x < track.x() + THUMB_WIDTH) {
            int thumbTop = track.thumbTop(list.position(maxOffset), maxOffset);
            if (y >= thumbTop && y < thumbTop + track.thumbHeight(maxOffset)) {
                // The grab point within the thumb is kept so the thumb does not jump to the
                // pointer when the drag starts.
                thumbDragOffset = (int) (y - thumbTop);
                return true;
            }
        }
        // Any other press goes to the widgets.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (thumbDragOffset < 0) {
            // Without a thumb drag the normal widget dragging applies.
            return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        Track track = track();
        int maxOffset = maxOffset();
        // The track is present here because a drag only starts on a tab that has one; the list
        // turns the thumb's y into a scroll position.
        list.setFromThumbY(view.canvas(mouseY) - view.top(), thumbDragOffset, track.height(), track.thumbHeight(maxOffset), track.top(), maxOffset);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any release ends the thumb drag, whichever button it was.
        thumbDragOffset = -1;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * The wheel scrolls the tab's list wherever the mouse is.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Consumes every wheel event; on tabs without a list maxOffset is 0.
        list.scroll(delta, maxOffset());
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int maxOffset = maxOffset();
        // Advances the scroll animation once per frame before anything reads the position.
        list.animate(maxOffset, true);
        // Entry and preset rows are buttons: they are placed again once the list has scrolled a row.
        if (("Loot".equals(currentTab) || "Presets".equals(currentTab)) && list.rowOffset(maxOffset) != builtOffset) {
            rebuild();
        }
        m_280273_(graphics);
        int left = view.screenFloor(view.left());
        int top = view.screenFloor(view.top());
        // Fills the whole canvas behind everything else, at the view's scaled size.
        graphics.m_280509_(left, top, left + view.screenCeil(WorkbenchLayout.WIDTH), top + view.screenCeil(WorkbenchLayout.HEIGHT), COLOR_PANEL);
        // Header text: the screen title, then the current tab.
        graphics.m_280056_(f_96547_, f_96539_.getString() + " - " + currentTab, x(MARGIN), y(8), COLOR_HEADER, false);
        if ("Crates".equals(currentTab)) {
            // The frame is drawn behind the class buttons, which are drawn later as widgets.
            graphics.m_280509_(x(MARGIN), y(WorkbenchLayout.CLASS_FRAME_Y), x(WorkbenchLayout.WIDTH - MARGIN),
                    y(WorkbenchLayout.CLASS_FRAME_Y + WorkbenchLayout.CLASS_FRAME_HEIGHT), COLOR_FRAME);
        }
        for (Label label : labels) {
            graphics.m_280056_(f_96547_, label.text(), x(label.x()), y(label.y()), COLOR_MUTED, false);
        }
        Track track = track();
        if (track != null) {
            // The thumb's place follows the animated position, so it moves smoothly while
            // scrolling.
            int thumbTop = track.thumbTop(list.position(maxOffset), maxOffset);
            graphics.m_280509_(x(track.x()), y(track.top()), x(track.x() + THUMB_WIDTH), y(track.top() + track.height()), COLOR_FRAME);
            graphics.m_280509_(x(track.x()), y(thumbTop), x(track.x() + THUMB_WIDTH), y(thumbTop + track.thumbHeight(maxOffset)), ACCENT);
        }

        // Loot, Presets and Preview keep their fields on the right and their text on the left.
        boolean narrow = List.of("Loot", "Presets", "Preview").contains(currentTab);
        // Loot and Presets take the default 232, below their ten rows, which end at 66 + 160 =
        // 226.
        int textTop = switch (currentTab) {
            case "Dashboard" -> 70;
            case "Crates" -> CRATES_TEXT_Y;
            case "Preview" -> CONTENT_Y;
            case "History" -> 68;
            default -> 232;
        };
        // Narrow tabs keep text 222 wide, ending at x 234, left of the fields and the track at
        // 236.
        int maxWidth = size(narrow ? 222 : WorkbenchLayout.WIDTH - 2 * MARGIN);
        // Lines that fit above the bottom margin: the Dashboard gets (304 - 70 - 8) / 12 = 18,
        // Loot and Presets (304 - 232 - 8) / 12 = 5.
        int rows = (WorkbenchLayout.HEIGHT - textTop - 8) / LINE_HEIGHT;
        List<Line> lines = linesFor(currentTab);
        if (lines.size() > rows) {
            // The last row holds the count, so 25 lines with 18 rows show 17 and "... and 8 more".
            int hidden = lines.size() - rows + 1;
            lines = new ArrayList<>(lines.subList(0, rows - 1));
            lines.add(new Line("... and " + hidden + " more", COLOR_MUTED));
        }
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            int lineY = y(textTop + i * LINE_HEIGHT);
            // Lines with an author get an 8-pixel head and text pushed 10 pixels right.
            int indent = line.author() == null ? 0 : 10;
            if (line.author() != null) {
                PlayerHeadWidget.drawHead(graphics, x(MARGIN), lineY, line.author(), 8);
            }
            // Cut to the available width, less the indent, measured with the game font.
            String shown = UiTextFit.ellipsize(line.text(), maxWidth - indent, f_96547_::m_92895_);
            graphics.m_280056_(f_96547_, shown, x(MARGIN) + indent, lineY, line.color(), false);
        }

        // Widgets are drawn after the text lines, so they cover text that runs under them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (EditBox box : boxes) {
            // The box's message is its label, which is how its hint is found.
            String hint = hints.getOrDefault(box.m_6035_().getString(), "");
            // An empty box shows its hint in grey, drawn after the widgets so it appears inside
            // the box.
            if (box.m_94155_().isEmpty() && !hint.isEmpty()) {
                String shown = UiTextFit.ellipsize(hint, box.m_5711_() - 8, f_96547_::m_92895_);
                graphics.m_280056_(f_96547_, shown, box.m_252754_() + 4, box.m_252907_() + 3, COLOR_MUTED, false);
            }
        }
        ItemStack hovered = null;
        if ("Loot".equals(currentTab)) {
            List<LootEntryDto> entries = lootEntries();
            // Uses the same offset as the row buttons, so each icon lines up with its row.
            for (int i = 0; i < LIST_ROWS && builtOffset + i < entries.size(); i++) {
                ItemStack stack = LootDisplayStackFactory.from(entries.get(builtOffset + i));
                int iconY = y(65 + i * ROW_HEIGHT);
                ItemStackIconRenderer.render(graphics, stack, x(MARGIN), iconY);
                // Hover is tested on the 16 by 16 icon in screen pixels, matching the mouse
                // coordinates.
                if (mouseX >= x(MARGIN) && mouseX < x(MARGIN) + 16 && mouseY >= iconY && mouseY < iconY + 16) {
                    hovered = ItemStackIconRenderer.tooltipStack(stack);
                }
            }
        } else if ("Presets".equals(currentTab)) {
            for (int i = 0; i < LIST_ROWS && builtOffset + i < snapshot.presets.size(); i++) {
                CratePresetDto preset = snapshot.presets.get(builtOffset + i);
                // Each preset row gets a badge for its tier and colour beside its button.
                ColorBadgeWidget.draw(graphics, f_96547_, x(MARGIN), y(67 + i * ROW_HEIGHT), preset.tier, preset.color);
            }
        }
        if (hovered != null) {
            // The item tooltip is drawn after all icons so none covers it.
            graphics.m_280153_(f_96547_, hovered, mouseX, mouseY);
        }
        for (TooltipButton button : buttons) {
            // A button's tooltip shows only after the pointer has rested for the configured delay
            // in milliseconds.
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
            // Dashboard is also the fallback, matching the switch in the build method.
            default -> dashboardLines();
        };
    }

    private List<Line> dashboardLines() {
        List<Line> lines = new ArrayList<>();
        // First line, drawn as a header.
        lines.add(new Line("Match #" + snapshot.currentMatchId + "  seed " + snapshot.matchSeed + "  mode " + snapshot.generateMode, COLOR_HEADER));
        lines.add(new Line("Profiles: " + snapshot.profileCount + "  default: " + snapshot.defaultProfile, COLOR_TEXT));
        lines.add(new Line("Crates: " + snapshot.markedCrates + " marked, " + snapshot.generatedCrates + " generated, " + snapshot.openedCrates + " opened", COLOR_TEXT));
        lines.add(new Line("All players can edit: " + (snapshot.allPlayersCanEdit ? "yes" : "no"), COLOR_TEXT));
        // The BRR line appears only when the snapshot says that integration is visible, with match
        // and zone parts when active.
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
        // Red with any error, amber with only warnings, green with neither.
        lines.add(new Line("Validation: " + validation.errors.size() + " error(s), " + validation.warnings.size() + " warning(s)",
                !validation.errors.isEmpty() ? COLOR_BAD : !validation.warnings.isEmpty() ? COLOR_WARN : COLOR_GOOD));
        validation.errors.forEach(error -> lines.add(new Line("ERROR: " + error, COLOR_BAD)));
        validation.warnings.forEach(warning -> lines.add(new Line("WARN: " + warning, COLOR_WARN)));
        return lines;
    }

    private List<Line> cratesLines() {
        List<Line> lines = new ArrayList<>();
        // Three cases: not looking at a container, looking at an unmarked one, or looking at a
        // marked crate.
        if (!snapshot.hasLookedContainer) {
            lines.add(new Line("Not looking at a container", COLOR_MUTED));
        } else if (snapshot.lookedCrate == null) {
            lines.add(new Line("Looking at " + snapshot.lookedX + " " + snapshot.lookedY + " " + snapshot.lookedZ + ": not marked", COLOR_TEXT));
        } else {
            lines.add(new Line("Looking at " + describe(snapshot.lookedCrate), COLOR_HEADER));
            lines.add(new Line("  marked by " + authorName(snapshot.lookedCrate.createdBy.name) + ", last change by " + authorName(snapshot.lookedCrate.lastModifiedBy.name), COLOR_MUTED));
        }
        // Pads with blank lines until the heading falls one line above the list: with 92 and 12,
        // nine lines fill it, putting the heading at 200 and crates from 212.
        while (CRATES_TEXT_Y + (lines.size() + 1) * LINE_HEIGHT < CRATE_LIST_Y) {
            lines.add(new Line("", COLOR_TEXT));
        }
        int offset = list.rowOffset(maxOffset());
        // Only the crates in the scrolled window are described.
        List<CrateDto> shown = snapshot.crates.subList(offset, Math.min(snapshot.crates.size(), offset + CRATE_ROWS));
        // When not all fit, the 1-based first shown crate is named; 20 crates at offset 5 read
        // "(from 6)".
        lines.add(new Line("Marked crates: " + snapshot.crates.size() + (shown.size() < snapshot.crates.size() ? "  (from " + (offset + 1) + ")" : ""), COLOR_HEADER));
        for (CrateDto crate : shown) {
            // Opened crates are drawn grey.
            lines.add(new Line(describe(crate), crate.opened ? COLOR_MUTED : COLOR_TEXT));
        }
        return lines;
    }

    private List<Line> lootLines() {
        List<Line> lines = new ArrayList<>();
        String profileName = lootProfile();
        for (ProfileSummary profile : snapshot.profiles) {
            if (profile.name.equals(profileName)) {
                // The shown profile's summary carries its last editor, whose head is drawn before
                // the line.
                lines.add(new Line(profile.name + ": " + profile.itemCount + " entries, " + profile.tierCount + " tiers, by " + authorName(profile.lastModifiedBy.name), COLOR_HEADER, profile.lastModifiedBy));
            }
        }
        // Indices appear in click order, the last being the edited entry.
        lines.add(new Line(selectedEntries.isEmpty() ? "Click entries to select them" : "Selected: #" + String.join(" #", selectedEntries.stream().map(String::valueOf).toList()), COLOR_TEXT));
        // Other editors only: the server's list includes this player.
        String self = f_96541_ == null || f_96541_.f_91074_ == null ? "" : f_96541_.f_91074_.m_20148_().toString();
        // Editors are compared by player id string, and each is shown with the profile they edit.
        List<String> editors = lootEditors.stream().filter(editor -> !editor.playerId().equals(self)).map(editor -> editor.playerName() + " (" + editor.profile() + ")").toList();
        if (!editors.isEmpty()) {
            lines.add(new Line("Also editing: " + String.join(", ", editors), COLOR_WARN));
        }
        if (!typed.getOrDefault("Loot/Filter", "").isBlank()) {
            // Counted again each frame, following the filter as it is typed.
            lines.add(new Line("Filter matches " + registryMatches().size() + " registry item(s)", COLOR_MUTED));
        }
        return lines;
    }

    private List<Line> presetLines() {
        List<Line> lines = new ArrayList<>();
        lines.add(new Line("Presets: " + snapshot.presets.size(), COLOR_HEADER));
        CratePresetDto preset = selectedPresetDto();
        if (preset != null) {
            // Simple-mode presets also show their item count range.
            lines.add(new Line(preset.id + " -> " + preset.profile + "/" + preset.tier
                    + (preset.simpleMode ? " simple " + preset.simpleMinItems + "-" + preset.simpleMaxItems : ""), COLOR_TEXT));
            if (!preset.description.isBlank()) {
                lines.add(new Line(preset.description, COLOR_MUTED));
            }
            // The line carries the last editor, whose head is drawn before it.
            lines.add(new Line("last change by " + authorName(preset.lastModifiedBy.name), COLOR_MUTED, preset.lastModifiedBy));
        }
        return lines;
    }

    private List<Line> previewLines() {
        List<Line> lines = new ArrayList<>();
        if (preview == null) {
            lines.add(new Line("No preview yet", COLOR_MUTED));
            return lines;
        }
        // Each figure comes as the server computed it; percentages and averages show two decimals.
        lines.add(new Line("Preview " + preview.profile + "/" + preview.tier + " x" + preview.amount, COLOR_HEADER));
        lines.add(new Line("Simulated crates: " + preview.simulatedCrates, COLOR_TEXT));
        lines.add(new Line(String.format(Locale.ROOT, "Average item stacks: %.2f", preview.averageStacks), COLOR_TEXT));
        // "%%" prints a literal percent sign after the number.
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
        // The placeholder is added when the log is empty; the loop then adds nothing.
        if (changeLog.isEmpty()) {
            lines.add(new Line("No changes recorded", COLOR_MUTED));
        }
        int offset = list.rowOffset(maxOffset());
        // Both ends are clamped to the log's size, so an offset past the end gives no lines rather
        // than an error.
        for (ChangeLogEntryDto entry : changeLog.subList(Math.min(offset, changeLog.size()), Math.min(changeLog.size(), offset + HISTORY_ROWS))) {
            // Built from the entry so the line can carry a head for the player who made the
            // change.
            ChangeAuthorDto author = new ChangeAuthorDto();
            author.uuid = entry.playerUuid;
            author.name = entry.playerName;
            lines.add(new Line(entry.formattedTime + " " + authorName(entry.playerName) + " " + entry.action + " " + entry.targetType
                    + " " + entry.targetId + ": " + entry.summary, COLOR_TEXT, author));
        }
        return lines;
    }

    private static String describe(CrateDto crate) {
        // A crate at 10 64 -3 of tier rare in profile main, with no preset, unopened and enabled,
        // reads as its dimension then "10 64 -3  rare/main".
        return crate.dimension + " " + crate.x + " " + crate.y + " " + crate.z + "  " + crate.tier + "/" + crate.profile
                + (crate.presetId.isBlank() ? "" : "  preset " + crate.presetId)
                + (crate.opened ? "  opened" : "") + (crate.enabled ? "" : "  disabled");
    }

    private static String authorName(String name) {
        // Null or blank names show as "unknown".
        return name == null || name.isBlank() ? "unknown" : name;
    }

    /**
     * A line of text; with an author, that author's head is drawn before it.
     */
    private record Line(String text, int color, ChangeAuthorDto author) {
        private Line(String text, int color) {
            // A line without an author is drawn at the left margin with no head.
            this(text, color, null);
        }
    }

    /**
     * A field's or the class frame's label, at canvas coordinates.
     */
    private record Label(String text, int x, int y) {
    }

    /**
     * A list's scroll track at canvas coordinates, and the rows the list shows at once; the
     * thumb's length is the part of the list shown.
     */
    private record Track(int x, int top, int height, int rows) {
        private int thumbHeight(int maxOffset) {
            // A Loot track of 160 with 10 rows and 15 to scroll gives 160 * 10 / 25 = 64; it never
            // gets shorter than 8.
            return Math.max(8, height * rows / (rows + maxOffset));
        }

        private int thumbTop(double position, int maxOffset) {
            // With nothing to scroll the thumb sits at the top, which also avoids dividing by
            // zero; otherwise it travels the free length in proportion, so position 7.5 of 15 puts
            // a 64-high thumb at 66 + 96 / 2 = 114.
            return maxOffset == 0 ? top : top + (int) ((height - thumbHeight(maxOffset)) * position / maxOffset);
        }
    }
}
