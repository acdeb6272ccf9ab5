// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a screen with a title, a size
// given at init, its widgets (children and renderables) and the focus; input goes to the children
// the way the game passes it on. Host-only helpers list, click and type into the widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    // title
    protected final Component f_96539_;
    // width
    public int f_96543_;
    // height
    public int f_96544_;
    // minecraft
    protected Minecraft f_96541_;
    // font
    protected Font f_96547_;
    // renderables
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // init(Minecraft, width, height): the widgets are built anew for the given size
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        this.focused = null;
        m_7856_();
    }

    // init
    protected void m_7856_() {
    }

    // tick
    public void m_86600_() {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(f_169369_)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    // renderBackground
    public void m_280273_(GuiGraphics graphics) {
        // One fill whether or not a level is loaded; the game draws a gradient over a level and a
        // texture without one.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    // addRenderableWidget
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }

    // clearWidgets
    protected void m_169413_() {
        f_169369_.clear();
        children.clear();
    }

    // setFocused(child): the old child loses the focus, the new one gains it
    public void m_7522_(GuiEventListener child) {
        if (focused != null && focused != child) {
            focused.m_93692_(false);
        }
        if (child != null) {
            child.m_93692_(true);
        }
        focused = child;
    }

    @Override
    public void m_93692_(boolean focused) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The first child that takes the click gets the focus.
        for (GuiEventListener child : List.copyOf(children)) {
            // Unlike the game, no dragging is started here, so drags never reach the focused
            // child.
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    // onClose
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    // removed
    public void m_7861_() {
    }

    /** Host-only: the screen's widgets, in the order they were added. */
    public List<AbstractWidget> hostWidgets() {
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget) {
                widgets.add(widget);
            }
        }
        return widgets;
    }

    /**
     * Host-only: clicks the first visible widget whose label is the given text (else the first
     * whose label contains it, ignoring case) at its centre, as a mouse press and release on the
     * screen. Returns the widget, or null if none matched.
     */
    public AbstractWidget hostClick(String label) {
        AbstractWidget target = null;
        for (AbstractWidget widget : hostWidgets()) {
            if (widget.f_93624_ && widget.hostLabel().equals(label)) {
                target = widget;
                break;
            }
        }
        if (target == null) {
            String wanted = label.toLowerCase(Locale.ROOT);
            for (AbstractWidget widget : hostWidgets()) {
                if (widget.f_93624_ && widget.hostLabel().toLowerCase(Locale.ROOT).contains(wanted)) {
                    target = widget;
                    break;
                }
            }
        }
        if (target == null) {
            return null;
        }
        double x = target.m_252754_() + target.m_5711_() / 2.0D;
        double y = target.m_252907_() + target.m_93694_() / 2.0D;
        m_6375_(x, y, 0);
        m_6348_(x, y, 0);
        return target;
    }

    /**
     * Host-only: types the text, one character at a time, into the focused edit box, or else
     * focuses the first visible edit box first. Returns the box, or null if the screen has none.
     */
    public EditBox hostType(String text) {
        EditBox box = focused instanceof EditBox focusedBox ? focusedBox : null;
        if (box == null) {
            for (AbstractWidget widget : hostWidgets()) {
                if (widget instanceof EditBox candidate && candidate.f_93624_) {
                    box = candidate;
                    break;
                }
            }
            if (box == null) {
                return null;
            }
            m_7522_(box);
        }
        for (char c : text.toCharArray()) {
            m_5534_(c, 0);
        }
        return box;
    }
}
