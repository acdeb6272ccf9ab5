// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a living entity with a game
// profile, an inventory (its hands read from it) and an open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** inventoryMenu: the menu shown when no container is open. */
    public final AbstractContainerMenu f_36095_;
    /** containerMenu: the open menu (inventoryMenu when none is open). */
    public AbstractContainerMenu f_36096_;
    private final Inventory inventory;
    private final GameProfile profile;
    /** Host-only: the player is in spectator game mode. */
    public boolean spectator;

    protected Player(Level level, GameProfile profile) {
        this(level, profile, null);
    }

    /** With a shared inventory: the integrated client's player shows the server player's items. */
    protected Player(Level level, GameProfile profile, Inventory sharedInventory) {
        super(level);
        this.profile = profile;
        this.inventory = sharedInventory != null ? sharedInventory : new Inventory();
        this.f_36095_ = new InventoryMenu();
        this.f_36096_ = this.f_36095_;
        m_20084_(profile.getId());
    }

    /** getInventory() */
    public Inventory m_150109_() {
        return inventory;
    }

    /** isSpectator() */
    public boolean m_5833_() {
        return spectator;
    }

    /** getGameProfile() */
    public GameProfile m_36316_() {
        return profile;
    }

    @Override
    public ItemStack m_21205_() {
        return inventory.m_36056_();
    }

    @Override
    public ItemStack m_21206_() {
        return inventory.f_35976_.get(0);
    }

    // The player's own inventory screen's menu; nothing in this stand-in opens it.
    private static final class InventoryMenu extends AbstractContainerMenu {
        private InventoryMenu() {
            super(null, 0);
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            return ItemStack.f_41583_;
        }

        @Override
        public boolean m_6875_(Player player) {
            return true;
        }
    }
}
