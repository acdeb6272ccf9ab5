// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text; getString() renders
// it as plain text (translations resolved through Language).
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }
}
