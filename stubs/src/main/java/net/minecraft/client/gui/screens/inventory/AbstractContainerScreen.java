// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a
// screen over a container menu, centred in the window; a frame draws the background, the widgets,
// the slots (finding the hovered one) and the labels, then posts Forge's foreground event.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Unlike Minecraft, no Background event is posted and no hover highlight or carried stack is
 * drawn.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    // imageWidth
    protected int f_97726_ = 176;
    // imageHeight
    protected int f_97727_ = 166;
    // titleLabelX
    protected int f_97728_;
    // titleLabelY
    protected int f_97729_;
    // inventoryLabelX
    protected int f_97730_;
    // inventoryLabelY
    protected int f_97731_;
    // menu
    protected final T f_97732_;
    // playerInventoryTitle
    protected final Component f_169604_;
    // hoveredSlot
    protected Slot f_97734_;
    // leftPos
    protected int f_97735_;
    // topPos
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Slots and labels are placed relative to the panel's top-left corner.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(this.f_97735_, this.f_97736_, 0.0D);
        this.f_97734_ = null;
        for (Slot slot : this.f_97732_.f_38839_) {
            if (slot.m_6659_()) {
                graphics.m_280480_(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
                if (isHovering(slot, mouseX, mouseY)) {
                    this.f_97734_ = slot;
                }
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        MinecraftForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, graphics));
        graphics.m_280168_().m_85849_();
    }

    // The 16x16 item area plus a one-pixel border counts as the slot.
    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - this.f_97735_;
        double y = mouseY - this.f_97736_;
        return x >= slot.f_40220_ - 1 && x < slot.f_40220_ + 17 && y >= slot.f_40221_ - 1 && y < slot.f_40221_ + 17;
    }

    // renderBg
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    // renderLabels
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
    }

    // renderTooltip: the hovered slot's item
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Minecraft also requires an empty carried stack for this tooltip.
        if (this.f_97734_ != null && this.f_97734_.m_6657_()) {
            graphics.m_280153_(this.f_96547_, this.f_97734_.m_7993_(), mouseX, mouseY);
        }
    }

    /** The slot under the mouse in the last frame, or null. */
    public Slot getSlotUnderMouse() {
        return this.f_97734_;
    }

    // getMenu
    public T m_6262_() {
        return this.f_97732_;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Unlike Minecraft, this runs even when the player is dead or removed.
        m_181908_();
    }

    // containerTick
    protected void m_181908_() {
    }

    // onClose: the player closes the container, then the screen closes
    @Override
    public void m_7379_() {
        if (this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_6915_();
        }
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        if (this.f_96541_.f_91074_ != null) {
            this.f_97732_.m_6877_(this.f_96541_.f_91074_);
        }
    }
}
