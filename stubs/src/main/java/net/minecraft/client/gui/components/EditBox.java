// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field;
// typed characters are inserted at the cursor while it is focused, and every change of the value
// is reported to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // setValue: too long values are cut to the maximum length
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    // setMaxLength
    public void m_94199_(int length) {
        maxLength = length;
    }

    // getValue
    public String m_94155_() {
        return value;
    }

    // setResponder
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    // insertText: inserted at the cursor, as much as the maximum length leaves room for
    public void m_94164_(String text) {
        // Unlike the game, text is inserted as given: section signs and control characters are
        // kept out only by charTyped.
        String inserted = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (inserted.isEmpty()) {
            return;
        }
        value = value.substring(0, cursor) + inserted + value.substring(cursor);
        cursor += inserted.length();
        changed();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Control characters and the section sign are not typed into the field.
        if (!f_93624_ || !m_93696_() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        m_94164_(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click inside focuses the field; a click elsewhere takes the focus away.
        if (!f_93624_) {
            return false;
        }
        boolean inside = inside(mouseX, mouseY);
        m_93692_(inside);
        return inside && button == 0;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        graphics.m_280056_(font, font.m_92834_(value, f_93618_ - 8), m_252754_() + 4,
                m_252907_() + (f_93619_ - 8) / 2, 0xFFE0E0E0, true);
    }

    @Override
    public String hostLabel() {
        return m_6035_() == null || m_6035_().getString().isEmpty() ? value : m_6035_().getString();
    }
}
