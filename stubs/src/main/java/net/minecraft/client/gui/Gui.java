// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game overlay, here only its chat.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public class Gui {
    private final ChatComponent chat = new ChatComponent();

    // getChat
    public ChatComponent m_93076_() {
        return chat;
    }
}
