package cytetia.opening;

import cytetia.registry.ModMenus;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.ToIntFunction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CrateOpeningMenu extends AbstractContainerMenu {
    private final CrateOpeningSession session;
    private int remainingTicks;
    private int unlockedFlag;
    private int encryptedFlag;
    private int decryptingFlag;
    /**
     * Starts at -1 on a client menu until the first synced value replaces it.
     */
    private int encryptionGameType = -1;
    private int encryptionProgress;
    private int encryptionRequiredSteps;
    private int encryptionTarget;
    private int encryptionLayout;
    private final int rows;
    private final int containerSlotCount;
    private final Container realContainer;
    private final int durationTicks;
    private final int cycleIntervalTicks;
    private final String tier;
    /**
     * True only for menus that start locked, so a menu that opens already unlocked does not report
     * a reveal.
     */
    private final boolean revealInventoryOnUnlock;
    /**
     * Number of player inventory rows shown, from 0 to 4; the hotbar counts as the fourth row.
     */
    private int visiblePlayerRows;

    /**
     * Reads slot count, duration, cycle interval, tier (at most 64 characters), unlocked and
     * encrypted in that order, so the server side must write them in the same order. The same
     * SimpleContainer serves as both fake and real container, and its items arrive through normal
     * slot sync. A sent count of 10 gives 18 display slots and two rows.
     */
    public static CrateOpeningMenu client(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        int displaySlotCount = displaySlotCount(buf.readInt());
        int durationTicks = Math.max(1, buf.readInt());
        int cycleIntervalTicks = Math.max(1, buf.readInt());
        String tier = buf.m_130136_(64);
        boolean unlocked = buf.readBoolean();
        boolean encrypted = buf.readBoolean();
        SimpleContainer container = new SimpleContainer(displaySlotCount);
        return new CrateOpeningMenu(containerId, inventory, container, container, null, durationTicks, cycleIntervalTicks, tier, unlocked, encrypted);
    }

    /**
     * Server-side menu: it always starts with unlocked false, and isUnlocked then follows
     * session.finished() rather than that flag.
     */
    public CrateOpeningMenu(int containerId, Inventory inventory, CrateOpeningSession session) {
        this(containerId, inventory, session.fakeInventory(), session.realContainer(), session, session.durationTicks(), session.cycleIntervalTicks(), session.tier(), false, session.encrypted());
    }

    /**
     * Opens a menu that is unlocked from the start with no session, so the grid shows the given
     * container directly and validity and closing go to that container.
     */
    public static CrateOpeningMenu ready(int containerId, Inventory inventory, Container container, String tier) {
        return new CrateOpeningMenu(containerId, inventory, new SimpleContainer(displaySlotCount(container.m_6643_())), container, null, 1, 1, tier, true, false);
    }

    // Rounds up to whole rows of nine, with at least one row.
    static int displaySlotCount(int slotCount) { return Math.max(9, (Math.max(1, slotCount) + 8) / 9 * 9); }

    private CrateOpeningMenu(int containerId, Inventory inventory, SimpleContainer container, Container realContainer, CrateOpeningSession session, int durationTicks, int cycleIntervalTicks, String tier, boolean unlocked, boolean encrypted) {
        super(ModMenus.CRATE_OPENING.get(), containerId);
        this.session = session;
        this.realContainer = realContainer;
        // Rows come from the display container, which displaySlotCount keeps at a multiple of
        // nine.
        this.rows = Math.max(1, container.m_6643_() / 9);
        this.containerSlotCount = container.m_6643_();
        this.durationTicks = durationTicks;
        this.cycleIntervalTicks = cycleIntervalTicks;
        this.tier = tier == null ? "common" : tier;
        this.revealInventoryOnUnlock = !unlocked;
        this.visiblePlayerRows = unlocked ? 4 : 0;
        this.remainingTicks = unlocked ? 0 : durationTicks;
        this.unlockedFlag = unlocked ? 1 : 0;
        this.encryptedFlag = encrypted ? 1 : 0;
        // The client's decrypting flag starts equal to encrypted until the server syncs the real
        // value.
        this.decryptingFlag = encrypted ? 1 : 0;
        SwitchingContainer switchingContainer = new SwitchingContainer(container, realContainer, this::isUnlocked);

        for(int row = 0; row < this.rows; ++row) {
            for(int column = 0; column < 9; ++column) {
                int slotIndex = column + row * 9;
                // Each display slot also gets a check for whether its index exists in the real
                // container, since the display grid can be larger than the real container.
                this.m_38897_(new CrateOpeningSlot(switchingContainer, slotIndex, 8 + column * 18, 22 + row * 18, this::isUnlocked, () -> hasRealSlot(slotIndex, realContainer)));
            }
        }

        // With three rows the main inventory starts at y 93 and the hotbar sits 58 below that, at
        // 151.
        int playerInventoryY = 39 + this.rows * 18;

        for(int playerRow = 0; playerRow < 3; ++playerRow) {
            for(int column = 0; column < 9; ++column) {
                // Main inventory indices 9 to 35 are tagged as rows 0 to 2 so visiblePlayerRows
                // can reveal them one row at a time.
                this.m_38897_(new LockedPlayerSlot(inventory, column + playerRow * 9 + 9, 8 + column * 18, playerInventoryY + playerRow * 18, playerRow, this::isUnlocked, this::getVisiblePlayerRows));
            }
        }

        for(int column = 0; column < 9; ++column) {
            // Hotbar indices 0 to 8 are tagged as row 3, so they show only when all four rows are
            // visible.
            this.m_38897_(new LockedPlayerSlot(inventory, column, 8 + column * 18, playerInventoryY + 58, 3, this::isUnlocked, this::getVisiblePlayerRows));
        }

        // Data slots sync by registration order, so both sides build them in this same order in
        // this constructor; reordering them would swap values between fields.
        this.m_38895_(new DataSlot() {
            public int m_6501_() {
                // With no session, a server menu sends back whatever value was last stored in the
                // field.
                return CrateOpeningMenu.this.session == null ? CrateOpeningMenu.this.remainingTicks : CrateOpeningMenu.this.session.remainingTicks();
            }

            public void m_6422_(int remainingTicks) {
                CrateOpeningMenu.this.remainingTicks = remainingTicks;
            }
        });
        this.m_38895_(new DataSlot() {
            public int m_6501_() {
                return CrateOpeningMenu.this.session == null ? CrateOpeningMenu.this.unlockedFlag : CrateOpeningMenu.this.session.finished() ? 1 : 0;
            }

            public void m_6422_(int unlockedFlag) {
                CrateOpeningMenu.this.unlockedFlag = unlockedFlag;
            }
        });
        this.m_38895_(new DataSlot() {
            public int m_6501_() {
                return CrateOpeningMenu.this.session == null ? CrateOpeningMenu.this.encryptedFlag : CrateOpeningMenu.this.session.encrypted() ? 1 : 0;
            }

            public void m_6422_(int encryptedFlag) {
                CrateOpeningMenu.this.encryptedFlag = encryptedFlag;
            }
        });
        this.m_38895_(new DataSlot() {
            public int m_6501_() {
                // Without a session this always sends 0, unlike the other flags, which fall back
                // to their fields.
                return CrateOpeningMenu.this.session != null && CrateOpeningMenu.this.session.decrypting() ? 1 : 0;
            }

            public void m_6422_(int decryptingFlag) {
                CrateOpeningMenu.this.decryptingFlag = decryptingFlag;
            }
        });
        // The five encryption values come straight from the session on the server and are 0 when
        // there is no session.
        this.m_38895_(encryptionDataSlot(CrateOpeningSession::encryptionGameType, this::setEncryptionGameType));
        this.m_38895_(encryptionDataSlot(CrateOpeningSession::encryptionProgress, this::setEncryptionProgress));
        this.m_38895_(encryptionDataSlot(CrateOpeningSession::encryptionRequiredSteps, this::setEncryptionRequiredSteps));
        this.m_38895_(encryptionDataSlot(CrateOpeningSession::encryptionTarget, this::setEncryptionTarget));
        this.m_38895_(encryptionDataSlot(CrateOpeningSession::encryptionLayout, this::setEncryptionLayout));
    }

    // Reads the value from the session on the server and hands synced values to the setter on the client.
    private DataSlot encryptionDataSlot(ToIntFunction<CrateOpeningSession> serverValue, IntConsumer clientSetter) {
        return new DataSlot() {
            public int m_6501_() {
                return CrateOpeningMenu.this.session == null ? 0 : serverValue.applyAsInt(CrateOpeningMenu.this.session);
            }

            public void m_6422_(int value) {
                clientSetter.accept(value);
            }
        };
    }

    /**
     * Shift-click path: grid slots move into the player slots searching from the end, and player
     * slots move into the grid. Returning an empty stack when nothing moved stops the caller's
     * repeat loop; otherwise the copy of the stack as it was before the move is returned.
     */
    public ItemStack m_7648_(Player player, int index) {
        if (!this.isUnlocked()) return ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        } else {
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();
            if (index < this.containerSlotCount) {
                if (!this.m_38903_(stack, this.containerSlotCount, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else if (!this.m_38903_(stack, 0, this.containerSlotCount, false)) return ItemStack.f_41583_;

            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            return copy;
        }
    }

    /**
     * Blocks drag-splitting across slots while locked.
     */
    public boolean m_5622_(Slot slot) {
        return this.isUnlocked();
    }

    /**
     * Blocks double-click collection from slots while locked.
     */
    public boolean m_5882_(ItemStack stack, Slot slot) {
        return this.isUnlocked();
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Every click type is dropped while locked, so nothing reaches the base handling.
        if (this.isUnlocked()) super.m_150399_(slotId, button, type, player);
    }

    public boolean m_6875_(Player player) {
        return this.session != null ? this.session.stillValid(player) : this.realContainer.m_6542_(player);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // The close handling runs only on the server; the client menu has no session or real
        // container of its own to notify.
        if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer)player;
            if (this.session != null) {
                this.session.onMenuClosed(serverPlayer);
                CrateOpeningManager.onMenuClosed(serverPlayer, this);
            } else {
                this.realContainer.m_5785_(serverPlayer);
            }
        }

    }

    public int rows() { return this.rows; }

    public int containerSlotCount() { return this.containerSlotCount; }

    public boolean isUnlocked() {
        // The client has no session, so it relies on the synced unlocked flag.
        return this.session == null ? this.unlockedFlag != 0 : this.session.finished();
    }

    public int remainingTicks() { return this.isUnlocked() ? 0 : this.remainingTicks; }

    public int durationTicks() { return this.durationTicks; }

    public int cycleIntervalTicks() { return this.cycleIntervalTicks; }

    public String tier() { return this.tier; }

    public boolean revealInventoryOnUnlock() { return this.revealInventoryOnUnlock; }

    public boolean isEncrypted() { return this.encryptedFlag != 0; }

    public boolean isDecrypting() { return this.decryptingFlag != 0; }

    public int encryptionGameType() { return this.encryptionGameType; }

    public int encryptionProgress() { return this.encryptionProgress; }

    public int encryptionRequiredSteps() { return this.encryptionRequiredSteps; }

    public int encryptionTarget() { return this.encryptionTarget; }

    public int encryptionLayout() { return this.encryptionLayout; }

    // Maps one of the four displayed options to its 4-bit code, rotated by the layout.
    public int matrixOptionCode(int displayIndex) {
        if (displayIndex < 0 || displayIndex > 3) return -1;
        int slot = Math.floorMod(displayIndex - (this.encryptionLayout & 3), 4);
        return (this.encryptionTarget + slot) & 0xF;
    }

    /**
     * Compares by identity, so only the exact session this menu was built with matches.
     */
    boolean belongsTo(CrateOpeningSession session) { return this.session == session; }

    CrateOpeningSession session() { return this.session; }

    public void setVisiblePlayerRows(int visiblePlayerRows) {
        // Clamps to 0 through 4; for example 7 becomes 4 and -2 becomes 0.
        this.visiblePlayerRows = Math.max(0, Math.min(4, visiblePlayerRows));
    }

    private void setEncryptionLayout(int encryptionLayout) { this.encryptionLayout = encryptionLayout; }

    private void setEncryptionTarget(int encryptionTarget) { this.encryptionTarget = encryptionTarget; }

    private void setEncryptionRequiredSteps(int requiredSteps) { this.encryptionRequiredSteps = requiredSteps; }

    private void setEncryptionProgress(int encryptionProgress) { this.encryptionProgress = encryptionProgress; }

    private void setEncryptionGameType(int encryptionGameType) { this.encryptionGameType = encryptionGameType; }

    private int getVisiblePlayerRows() { return this.visiblePlayerRows; }

    /**
     * False for display slots past the end of the real container, which only appear because the
     * display grid is rounded up to whole rows.
     */
    private static boolean hasRealSlot(int slot, Container realContainer) { return slot < realContainer.m_6643_(); }

    // Shows the fake inventory while locked and the real container once unlocked.
    private static class SwitchingContainer implements Container {
        private final Container fake;
        private final Container real;
        private final BooleanSupplier unlocked;

        private SwitchingContainer(Container fake, Container real, BooleanSupplier unlocked) {
            this.fake = fake;
            this.real = real;
            this.unlocked = unlocked;
        }

        private Container activeContainer() { return this.unlocked.getAsBoolean() ? this.real : this.fake; }

        @Override
        public int m_6643_() { return this.fake.m_6643_(); }

        @Override
        public boolean m_7983_() { return this.activeContainer().m_7983_(); }

        private Container containerForSlot(int slot) {
            Container container = this.activeContainer();
            return slot >= 0 && slot < container.m_6643_() ? container : null;
        }

        @Override
        public ItemStack m_8020_(int slot) {
            Container container = this.containerForSlot(slot);
            return container == null ? ItemStack.f_41583_ : container.m_8020_(slot);
        }

        @Override
        public ItemStack m_7407_(int slot, int amount) {
            Container container = this.containerForSlot(slot);
            return container == null ? ItemStack.f_41583_ : container.m_7407_(slot, amount);
        }

        @Override
        public ItemStack m_8016_(int slot) {
            Container container = this.containerForSlot(slot);
            return container == null ? ItemStack.f_41583_ : container.m_8016_(slot);
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            Container container = this.containerForSlot(slot);
            if (container != null) container.m_6836_(slot, stack);
        }

        @Override
        public void m_6596_() { this.activeContainer().m_6596_(); }

        @Override
        public boolean m_6542_(Player player) { return this.real.m_6542_(player); }

        @Override
        public void m_6211_() { this.activeContainer().m_6211_(); }
    }

    /**
     * A player inventory slot that accepts and gives up items only when unlocked, and is drawn
     * only when its row is below the visible row count.
     */
    private static class LockedPlayerSlot extends Slot {
        private final BooleanSupplier unlocked;
        private final IntSupplier visibleRows;
        private final int playerRow;

        private LockedPlayerSlot(Container container, int slot, int x, int y, int playerRow, BooleanSupplier unlocked, IntSupplier visibleRows) {
            super(container, slot, x, y);
            this.playerRow = playerRow;
            this.unlocked = unlocked;
            this.visibleRows = visibleRows;
        }

        public boolean m_5857_(ItemStack stack) { return this.unlocked.getAsBoolean(); }

        public boolean m_8010_(Player player) { return this.unlocked.getAsBoolean(); }

        @Override
        public boolean m_6659_() {
            return this.unlocked.getAsBoolean() && this.visibleRows.getAsInt() > this.playerRow;
        }
    }
}
