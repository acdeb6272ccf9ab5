// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: a rectangular
// widget with a message, hover and focus state; left clicks inside an active widget reach onClick.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    // width
    protected int f_93618_;
    // height
    protected int f_93619_;
    // active
    public boolean f_93623_ = true;
    // visible
    public boolean f_93624_ = true;
    private int x;
    private int y;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    // renderWidget
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    // onClick
    public void m_5716_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && button == 0 && inside(mouseX, mouseY)) {
            // No click sound is played before onClick, unlike the game.
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Unlike the game, onRelease is never called; only button 0 returns true.
        return button == 0;
    }

    // isMouseOver
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && inside(mouseX, mouseY);
    }

    protected boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    // getX
    public int m_252754_() {
        return x;
    }

    // getY
    public int m_252907_() {
        return y;
    }

    // getWidth
    public int m_5711_() {
        return f_93618_;
    }

    // getHeight
    public int m_93694_() {
        return f_93619_;
    }

    // getMessage
    public Component m_6035_() {
        return message;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    // isFocused
    public boolean m_93696_() {
        return focused;
    }

    /** Host-only: the text the host lists and clicks this widget by. */
    public String hostLabel() {
        return message == null ? "" : message.getString();
    }
}
