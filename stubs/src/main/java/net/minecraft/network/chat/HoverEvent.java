// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent: what a chat line shows on hover
// (not kept: nothing is drawn).
package net.minecraft.network.chat;

public class HoverEvent {
    public <T> HoverEvent(Action<T> action, T value) {
    }

    public static final class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>();

        private Action() {
        }
    }
}
