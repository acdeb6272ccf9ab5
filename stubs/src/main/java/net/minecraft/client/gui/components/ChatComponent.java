// Stand-in for Minecraft's net.minecraft.client.gui.components.ChatComponent: client chat lines are
// printed as "[chat] <text>" and kept for the host.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** Host-only: every message added, in order, with its style. */
    public final List<Component> messages = new ArrayList<>();

    // addMessage
    public void m_93785_(Component message) {
        // Kept without the game's 100-line history limit.
        messages.add(message);
        System.out.println("[chat] " + message.getString());
    }
}
