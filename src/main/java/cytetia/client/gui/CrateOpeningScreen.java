/*
 * Draws the client view of a crate-opening container, reading lock, decrypt, tier, row and timer
 * state from the menu on every frame. While locked it shows a bar for elapsed time, or, during
 * decryption, a grid of clickable options whose left clicks are sent to the server as the menu's
 * f_38840_ value plus the option index. Once unlocked, a tick counter drives an eased reveal: a
 * shrinking overlay covers the player inventory and the menu is told how many player rows to show.
 * Render order matters: rows are set before the superclass draws slots, and the overlay is drawn
 * after so it covers them.
 */
package cytetia.client.gui;

import cytetia.network.CyteTiaNetwork;
import cytetia.network.packet.EncryptedCrateInputPacket;
import cytetia.opening.CrateOpeningMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CrateOpeningScreen extends AbstractContainerScreen<CrateOpeningMenu> {
    private static final int SLOT_SIZE = 18;
    /**
     * Length of the reveal in ticks; inventoryRevealTicks counts up to this and revealProgress
     * divides by it.
     */
    private static final int INVENTORY_REVEAL_TICKS = 10;

    private static final int COLOR_PANEL = 0xFF111419;
    private static final int COLOR_SURFACE = 0xFF1C2229;
    private static final int COLOR_INSET = 0xFF0D1014;
    private static final int COLOR_LINE = 0xFF4A5561;

    /**
     * Reveal ticks elapsed, capped at INVENTORY_REVEAL_TICKS and reset to 0 whenever the menu
     * reports locked, so a later unlock replays the animation.
     */
    private int inventoryRevealTicks;
    /**
     * Set once the menu reports unlocked; the foreground only draws the inventory label when this
     * is true.
     */
    private boolean wasUnlocked;

    public CrateOpeningScreen(CrateOpeningMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        // Panel height grows 18 px per chest row: 3 rows give 114 + 54 + 8 = 176.
        this.f_97727_ = 114 + menu.rows() * SLOT_SIZE + 8;
        this.f_97728_ = 8;
        this.f_97729_ = 7;
        this.f_97730_ = 8;
        // The inventory label sits 27 px plus the chest rows below the top, e.g. 81 for 3 rows.
        this.f_97731_ = 27 + menu.rows() * SLOT_SIZE;

        // A menu that is already unlocked with no reveal animation starts fully revealed, so
        // nothing animates on the first frame.
        if (menu.isUnlocked() && !menu.revealInventoryOnUnlock()) {
            this.inventoryRevealTicks = INVENTORY_REVEAL_TICKS;
            this.wasUnlocked = true;
        }
    }

    /**
     * Advances the reveal one step per call while unlocked, jumps straight to the end when no
     * reveal is wanted, and resets everything when the menu is locked again.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        if (f_97732_.isUnlocked()) {
            this.wasUnlocked = true;
            if (f_97732_.revealInventoryOnUnlock()) {
                if (this.inventoryRevealTicks < INVENTORY_REVEAL_TICKS) {
                    this.inventoryRevealTicks++;
                }
            } else {
                this.inventoryRevealTicks = INVENTORY_REVEAL_TICKS;
            }
        } else {
            this.inventoryRevealTicks = 0;
            this.wasUnlocked = false;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // The visible player row count must be current before the superclass draws the slots.
        updateVisiblePlayerRows(partialTick);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Drawn after the superclass so the overlay covers the slots the reveal edge has not yet
        // passed.
        drawRevealOverlay(graphics, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;
        boolean encrypted = this.f_97732_.isEncrypted();
        boolean decrypting = this.f_97732_.isDecrypting();
        int glowColor = encrypted ? 0xFFFF3152 : tierColor(this.f_97732_.tier());
        // The chest grid starts 22 px below the top; the divider sits 17 px below the chest grid,
        // and the hotbar grid 58 px below the divider (3 rows of 18 plus a 4 px gap).
        int chestBottom = top + 22 + this.f_97732_.rows() * SLOT_SIZE;
        int sectionDividerY = top + 39 + this.f_97732_.rows() * SLOT_SIZE;
        int playerInventoryTop = sectionDividerY + 58;
        boolean locked = !this.f_97732_.isUnlocked();
        int frameColor = encrypted ? 0xFF180A10 : COLOR_PANEL;
        int surfaceColor = encrypted ? 0xFF241017 : COLOR_SURFACE;
        int insetColor = encrypted ? 0xFF12070B : COLOR_INSET;
        int lineColor = encrypted ? 0xFF81313E : COLOR_LINE;
        // While locked, the border pulses from grey toward the glow color every 900 ms, with a mix
        // weight between 0.38 and 0.94; once unlocked it is the steady glow color.
        int borderColor = locked ? UiMotion.mixColor(0xFF76818C, glowColor, UiMotion.pulse(900L, 0.38F, 0.94F)) : glowColor;

        // Nested fills from the outside in: a shadow 7 px out, a dark rim 3 px out, the frame, a
        // surface inset by 3 px, and a header band down to 17 px.
        graphics.m_280509_(left - 7, top - 7, left + this.f_97726_ + 7, top + this.f_97727_ + 7, 0xC8000000);
        graphics.m_280509_(left - 3, top - 3, left + this.f_97726_ + 3, top + this.f_97727_ + 3, 0xFF080A0D);
        graphics.m_280509_(left, top, left + this.f_97726_, top + this.f_97727_, frameColor);
        graphics.m_280509_(left + 3, top + 3, left + this.f_97726_ - 3, top + this.f_97727_ - 3, surfaceColor);
        graphics.m_280509_(left + 5, top + 5, left + this.f_97726_ - 5, top + 17, encrypted ? 0xFF2B111A : 0xFF171D24);

        graphics.m_280509_(left + 5, top + 17, left + this.f_97726_ - 5, top + 18, lineColor);
        graphics.m_280509_(left + 5, top + 18, left + this.f_97726_ - 5, top + 20, borderColor);
        graphics.m_280509_(left + 5, top + 20, left + this.f_97726_ - 5, chestBottom + 4, encrypted ? 0xFF210B12 : 0xFF151A20);

        graphics.m_280509_(left + 6, top + 21, left + this.f_97726_ - 6, chestBottom + 3, insetColor);
        drawSlotGrid(graphics, left + 7, top + 22, this.f_97732_.rows(), locked, borderColor);

        if (decrypting) {
            // The rain area is inset 1 px inside the chest grid, so it never spills onto the
            // panel.
            drawMatrixRain(graphics, left + 8, top + 23, this.f_97726_ - 16, this.f_97732_.rows() * SLOT_SIZE - 2);
        }

        // Returning early here means the player inventory grids and the reveal background are
        // never drawn before unlock.
        if (locked) {
            if (decrypting) {
                drawPulseGame(graphics, left, chestBottom + 11, borderColor, mouseX, mouseY);
            } else {
                drawUnlockProgress(graphics, left, chestBottom + 11, borderColor, partialTick);
            }
            return;
        }

        float revealProgress = revealProgress(partialTick);
        int revealTop = revealTop(partialTick);
        // The tint alpha tracks reveal progress, e.g. progress 0.5 gives 127, so the background
        // fades in as the edge moves down.
        int revealTint = Math.min(255, Math.max(0, (int) (revealProgress * 255.0F))) << 24 | 0x151A20;
        // These strips run from 15 px above the divider down to the moving reveal edge, so they
        // lengthen as the reveal advances.
        graphics.m_280509_(left + 5, sectionDividerY - 15, left + this.f_97726_ - 5, revealTop, revealTint);
        graphics.m_280509_(left + 6, sectionDividerY - 14, left + this.f_97726_ - 6, revealTop, applyAlpha(insetColor, revealProgress));
        graphics.m_280509_(left + 6, sectionDividerY - 15, left + this.f_97726_ - 6, sectionDividerY - 14, applyAlpha(lineColor, revealProgress));

        drawSlotGrid(graphics, left + 7, sectionDividerY, 3, false, borderColor);
        drawSlotGrid(graphics, left + 7, playerInventoryTop, 1, false, borderColor);
    }

    /**
     * Chooses the title text and color from the decrypt and unlock state, right-aligns the tier
     * label, and while locked adds a timer under the chest grid instead of the inventory label.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        Component title;
        int titleColor;
        if (this.f_97732_.isDecrypting()) {
            title = Component.m_237113_("ENCRYPTED // MATRIX LINK").m_130940_(ChatFormatting.RED);
            titleColor = 0xFFFF6278;
        } else if (this.f_97732_.isUnlocked()) {
            title = Component.m_237113_(this.f_97732_.isEncrypted() ? "Encrypted BRChest" : "BRChest").m_130940_(ChatFormatting.GOLD);
            titleColor = 0xFFFFD37A;
        } else {
            title = Component.m_237113_("Opening BRChest...").m_130940_(ChatFormatting.GOLD);
            titleColor = 0xFFFFD37A;
        }
        graphics.m_280614_(this.f_96547_, title, this.f_97728_, this.f_97729_, titleColor, false);

        Component tier = Component.m_237113_("Class: " + this.f_97732_.tier()).m_130940_(ChatFormatting.GRAY);
        graphics.m_280614_(this.f_96547_, tier, this.f_97726_ - 8 - this.f_96547_.m_92852_(tier), this.f_97729_,
            this.f_97732_.isUnlocked() ? tierColor(this.f_97732_.tier()) : (this.f_97732_.isEncrypted() ? 0xFFFF8495 : 0xFFBEC7D0), false);

        if (!this.f_97732_.isUnlocked()) {
            // Seconds are rounded up with a floor of 1: 21 ticks give (21 + 19) / 20 = 2, and 0
            // ticks still show 1s.
            int seconds = Math.max(1, (this.f_97732_.remainingTicks() + 19) / 20);
            Component timer = this.f_97732_.isDecrypting()
                    ? Component.m_237113_("DECRYPT " + this.f_97732_.encryptionProgress() + "/" + this.f_97732_.encryptionRequiredSteps() + "  " + seconds + "s").m_130940_(ChatFormatting.RED)
                    : Component.m_237113_(seconds + "s").m_130940_(ChatFormatting.GRAY);
            graphics.m_280614_(this.f_96547_, timer, this.f_97726_ - 8 - this.f_96547_.m_92852_(timer),
                    22 + this.f_97732_.rows() * SLOT_SIZE + 4, 0xFFBBBBBB, false);
            return;
        }
        if (this.wasUnlocked) {
            // Passing partialTick 0 means the label's alpha only changes from tick to tick, while
            // the overlay eases within a tick.
            int inventoryColor = applyAlpha(0xFFBDBDBD, revealProgress(0.0F));
            graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, inventoryColor, false);
        }
    }

    /**
     * The fill is (width - 2) times the elapsed fraction, with partialTick added for smooth
     * motion. For example, with a width of 160, a duration of 100, 40 ticks remaining and
     * partialTick 0.5, the fill is round(158 × 60.5 / 100) = 96 px.
     */
    private void drawUnlockProgress(GuiGraphics graphics, int x, int y, int color, float partialTick) {
        int width = this.f_97726_ - 16;
        int fill = Math.round((width - 2) * Math.min(1.0F, (Math.max(0, this.f_97732_.durationTicks() - this.f_97732_.remainingTicks()) + Math.max(0.0F, partialTick))
                / Math.max(1.0F, this.f_97732_.durationTicks())));

        graphics.m_280509_(x + 8, y, x + 8 + width, y + 7, 0xFF090B0E);
        graphics.m_280509_(x + 9, y + 1, x + 7 + width, y + 6, 0xFF303841);
        if (fill > 0) {
            // The second fill is a 1 px highlight along the top of the filled part.
            graphics.m_280509_(x + 9, y + 1, x + 9 + fill, y + 6, color);
            graphics.m_280509_(x + 9, y + 1, x + 9 + fill, y + 2, 0xB0FFFFFF);
        }
    }

    // Falling columns of 0/1 glyphs drawn over the chest grid while decrypting.
    private void drawMatrixRain(GuiGraphics graphics, int x, int y, int width, int height) {
        // One animation step every 38 ms, shared by all columns, with glyphs placed on an 11 px
        // column pitch and a 9 px row pitch.
        long time = System.currentTimeMillis() / 38L;
        int columns = Math.max(1, width / 11);
        for (int column = 0; column < columns; column++) {
            // Trail length runs from 3 to 9 glyphs, e.g. column 2 gives 3 + (10 mod 7) = 6.
            int length = 3 + Math.floorMod(column * 5, 7);
            // Adding the trail length to the cycle lets the head run past the bottom until the
            // whole trail has left before wrapping.
            int cycle = Math.max(1, height + length * 9);
            int head = Math.floorMod((int) (time + column * 13L), cycle);
            for (int step = 0; step < length; step++) {
                int py = y + head - step * 9;
                if (py < y || py > y + height - 9) {
                    continue;
                }
                int bit = Math.floorMod((int) (time + column * 19L + step * 5L), 2);
                // Alpha falls by 21 per glyph behind the head, from 190, with a floor of 45.
                int alpha = Math.max(45, 190 - step * 21) << 24;
                int color = alpha | (bit == 0 ? 0x00B93D4F : 0x00FF7183);
                graphics.m_280056_(this.f_96547_, bit == 0 ? "0" : "1", x + column * 11, py, color, false);
            }
        }
    }

    /**
     * Game type 0 offers two one-bit choices against the target's low bit; any other type shows
     * four 4-bit codes in a 2x2 grid. The option positions must stay in step with matrixOptionAt,
     * which hit-tests the same rectangles: top here equals the panel top + 22 + rows × 18 + 12.
     */
    private void drawPulseGame(GuiGraphics graphics, int x, int y, int accent, int mouseX, int mouseY) {
        int top = y + 1;
        int bottom = this.f_97736_ + this.f_97727_ - 9;
        graphics.m_280509_(x + 7, top, x + this.f_97726_ - 7, bottom, 0xC418070C);
        graphics.m_280509_(x + 8, top + 1, x + this.f_97726_ - 8, bottom - 1, 0xD10D080B);

        String question;
        if (this.f_97732_.encryptionGameType() == 0) {
            question = "PULSE: MATCH STREAM BIT " + (this.f_97732_.encryptionTarget() & 1);
        } else {
            question = "MATCH TARGET: " + toBinaryPadded(this.f_97732_.encryptionTarget(), 4);
        }
        graphics.m_280056_(this.f_96547_, question, x + 11, top + 5, 0xFFFF7F91, false);

        if (this.f_97732_.encryptionGameType() == 0) {
            drawMatrixOption(graphics, x + 11, top + 18, 72, 18, "0", accent, mouseX, mouseY);
            drawMatrixOption(graphics, x + 93, top + 18, 72, 18, "1", accent, mouseX, mouseY);
        } else {
            for (int option = 0; option < 4; option++) {
                int col = option % 2;
                int row = option / 2;
                String label = toBinaryPadded(this.f_97732_.matrixOptionCode(option), 4);
                drawMatrixOption(graphics, x + 11 + col * 82, top + 18 + row * 21, 72, 18, label, accent, mouseX, mouseY);
            }
        }

        String validation = "SERVER VERIFIED";
        graphics.m_280056_(this.f_96547_, validation, x + this.f_97726_ - 11 - this.f_96547_.m_92895_(validation), bottom - 10, 0xFFB9606D, false);
    }

    private void drawMatrixOption(GuiGraphics graphics, int x, int y, int width, int height, String text, int accent, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        int border = hovered ? 0xFFFF8898 : 0xFF843440;
        // A hovered option pulses toward the accent color every 520 ms; the text is drawn
        // centered, 5 px from the top.
        int fill = hovered ? UiMotion.mixColor(0xFF42121C, accent, UiMotion.pulse(520L, 0.45F, 0.8F)) : 0xFF240B11;
        graphics.m_280509_(x, y, x + width, y + height, border);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        int color = hovered ? 0xFFFFFFFF : 0xFFFFB5BE;
        graphics.m_280137_(this.f_96547_, text, x + width / 2, y + 5, color);
    }

    /**
     * A left click during decryption on an option sends that option's index and consumes the
     * click; all other clicks go to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && this.f_97732_.isDecrypting()) {
            int option = matrixOptionAt(mouseX, mouseY);
            if (option >= 0) {
                CyteTiaNetwork.CHANNEL.sendToServer(new EncryptedCrateInputPacket(this.f_97732_.f_38840_, option));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    // Returns the index of the decrypt option under the cursor, or -1 if none.
    private int matrixOptionAt(double mouseX, double mouseY) {
        // This y matches drawPulseGame's top, so the hit areas line up with the drawn buttons; in
        // the 2x2 grid, option 3 is at column 1 and row 1, which is 82 px right and 21 px down.
        int y = this.f_97736_ + 22 + this.f_97732_.rows() * SLOT_SIZE + 12;
        if (this.f_97732_.encryptionGameType() == 0) {
            if (contains(mouseX, mouseY, this.f_97735_ + 11, y + 18, 72, 18)) return 0;
            if (contains(mouseX, mouseY, this.f_97735_ + 93, y + 18, 72, 18)) return 1;
            return -1;
        }
        for (int option = 0; option < 4; option++) {
            int col = option % 2;
            int row = option / 2;
            if (contains(mouseX, mouseY, this.f_97735_ + 11 + col * 82, y + 18 + row * 21, 72, 18)) {
                return option;
            }
        }
        return -1;
    }

    /**
     * Half-open bounds: the right and bottom edges are excluded, the same test as the hover check
     * in drawMatrixOption.
     */
    private boolean contains(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Negative values count as 0, longer strings keep only the low bits, and shorter ones are
     * zero-padded: 5 gives "0101" and 18 gives "0010".
     */
    private String toBinaryPadded(int value, int width) {
        String binary = Integer.toBinaryString(Math.max(0, value));
        if (binary.length() >= width) {
            return binary.substring(binary.length() - width);
        }
        return "0".repeat(width - binary.length()) + binary;
    }

    /**
     * Each row always has nine slots on an 18 px pitch.
     */
    private void drawSlotGrid(GuiGraphics graphics, int startX, int startY, int rows, boolean locked, int accentColor) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, startX + column * SLOT_SIZE, startY + row * SLOT_SIZE, locked, accentColor);
            }
        }
    }

    private void drawSlot(GuiGraphics graphics, int x, int y, boolean locked, int accentColor) {
        // Top and left edges take the pulsing border while locked (760 ms period, weight 0.12 to
        // 0.48); the bottom and right stay dark, which gives a bevel.
        int border = locked ? UiMotion.mixColor(COLOR_LINE, accentColor, UiMotion.pulse(760L, 0.12F, 0.48F)) : COLOR_LINE;
        graphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF080A0C);
        graphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xFF10151A);
        graphics.m_280509_(x, y, x + SLOT_SIZE, y + 1, border);
        graphics.m_280509_(x, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF262E36);
        graphics.m_280509_(x, y, x + 1, y + SLOT_SIZE, border);
        graphics.m_280509_(x + SLOT_SIZE - 1, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF262E36);
    }

    // Smoothstep-eased progress of the player inventory reveal, 0..1.
    private float revealProgress(float partialTick) {
        if (!this.f_97732_.isUnlocked()) {
            return 0.0F;
        }
        if (!this.f_97732_.revealInventoryOnUnlock()) {
            return 1.0F;
        }
        // Smoothstep example: 5 ticks with partialTick 0 gives 0.5, which stays 0.5; 2 ticks gives
        // 0.2, which becomes 0.04 × 2.6 = 0.104.
        float progress = Math.min(1.0F, (this.inventoryRevealTicks + partialTick) / INVENTORY_REVEAL_TICKS);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * The edge moves from 15 px above the divider to 7 px above the panel bottom. With 3 rows and
     * a height of 176 that is offset 78 to 169, so progress 0.5 gives 78 + round(45.5) = 124.
     */
    private int revealTop(float partialTick) {
        int top = this.f_97736_ + 39 + this.f_97732_.rows() * SLOT_SIZE - 15;
        int bottom = this.f_97736_ + this.f_97727_ - 7;
        return top + Math.round((bottom - top) * revealProgress(partialTick));
    }

    private void drawRevealOverlay(GuiGraphics graphics, float partialTick) {
        if (!this.f_97732_.isUnlocked() || !this.f_97732_.revealInventoryOnUnlock()) {
            return;
        }

        int bottom = this.f_97736_ + this.f_97727_ - 7;
        int top = revealTop(partialTick);
        // Once the edge reaches the bottom the reveal is complete and there is nothing left to
        // cover.
        if (top >= bottom) {
            return;
        }

        graphics.m_280509_(this.f_97735_ + 5, top, this.f_97735_ + this.f_97726_ - 5, bottom, 0xF0151A20);
        graphics.m_280509_(this.f_97735_ + 6, top, this.f_97735_ + this.f_97726_ - 6, bottom, 0xF00D1014);
    }

    // Only player inventory rows the reveal edge has passed are made visible; the hotbar sits 4px below the main grid.
    private void updateVisiblePlayerRows(float partialTick) {
        if (!this.f_97732_.revealInventoryOnUnlock()) {
            this.f_97732_.setVisiblePlayerRows(4);
            return;
        }
        if (!this.f_97732_.isUnlocked()) {
            this.f_97732_.setVisiblePlayerRows(0);
            return;
        }

        // The player grid starts 39 px plus the chest rows below the top. With 3 rows the
        // thresholds are 111, 129, 147 and 169, so an edge at 124 shows one row.
        int inventoryTop = 39 + this.f_97732_.rows() * SLOT_SIZE;
        int revealOffset = revealTop(partialTick) - this.f_97736_;

        int rows = 0;
        if (revealOffset >= inventoryTop + SLOT_SIZE) rows = 1;
        if (revealOffset >= inventoryTop + SLOT_SIZE * 2) rows = 2;
        if (revealOffset >= inventoryTop + SLOT_SIZE * 3) rows = 3;
        // This threshold, 115 + rows × 18, equals the edge's final offset (height - 7), so the
        // hotbar only appears at full progress.
        if (revealOffset >= inventoryTop + SLOT_SIZE * 3 + 4 + SLOT_SIZE) rows = 4;
        this.f_97732_.setVisiblePlayerRows(rows);
    }

    private int applyAlpha(int rgb, float alpha) {
        // Truncates rather than rounds, so 0.5 gives alpha 127; UiMotion.withAlpha rounds instead.
        int clamped = Math.min(255, Math.max(0, (int) (alpha * 255.0F)));
        return (clamped << 24) | (rgb & 0x00FFFFFF);
    }

    private int tierColor(String tier) {
        // Matching is case-sensitive, and null or unknown tier names fall to the default color.
        return switch (tier == null ? "" : tier) {
            case "uncommon" -> 0xFF48B85A;
            case "rare" -> 0xFF3F76FF;
            case "epic" -> 0xFFA855F7;
            case "legendary" -> 0xFFFFAA00;
            case "mythic" -> 0xFFFF3FAE;
            default -> 0xFF9A9A9A;
        };
    }
}
