// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener: mouse and
// keyboard input a screen passes to its children; unhandled input returns false.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    // mouseClicked
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    // mouseReleased
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    // mouseDragged
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    // mouseScrolled
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    // charTyped
    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    // setFocused
    void m_93692_(boolean focused);
}
