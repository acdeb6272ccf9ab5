// Stand-in for Minecraft's net.minecraft.world.inventory.DataSlot: one int of menu state that the
// server copies to the client menu (get on the server, set on the client).
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int m_6501_();

    public abstract void m_6422_(int value);
}
