/*
 * Container slot whose m_5857_ and m_8010_ both need validSlot and unlocked to return true, while
 * m_6659_ depends on validSlot alone. The suppliers are read on every call, so a slot can be
 * locked, unlocked or hidden without being rebuilt. The five-argument constructor passes a
 * validSlot that always returns true.
 */
package cytetia.opening;

import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CrateOpeningSlot extends Slot {

    private final BooleanSupplier unlocked;
    private final BooleanSupplier validSlot;

    public CrateOpeningSlot(Container container, int index, int x, int y, BooleanSupplier unlocked) {
        this(container, index, x, y, unlocked, CrateOpeningSlot::alwaysTrue);
    }

    public CrateOpeningSlot(Container container, int index, int x, int y, BooleanSupplier unlocked,
                            BooleanSupplier validSlot) {
        super(container, index, x, y);
        this.unlocked = unlocked;
        this.validSlot = validSlot;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return validSlot.getAsBoolean() && unlocked.getAsBoolean();
    }

    @Override
    public boolean m_8010_(Player player) {
        return validSlot.getAsBoolean() && unlocked.getAsBoolean();
    }

    @Override
    public boolean m_6659_() {
        return validSlot.getAsBoolean();
    }

    private static boolean alwaysTrue() { return true; }
}
