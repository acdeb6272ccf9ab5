// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock: a chest (or trapped chest)
// with FACING and TYPE; two chests of the same kind placed side by side, facing the same way,
// become the LEFT and RIGHT halves of a double chest whose container joins both.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block {
    /** FACING: the horizontal direction the chest's front faces. */
    public static final DirectionProperty f_51478_ = DirectionProperty.create("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    /** TYPE: single, or the left or right half of a double chest. */
    public static final EnumProperty<ChestType> f_51479_ = EnumProperty.create("type", ChestType.class);

    private final BiFunction<BlockPos, BlockState, ChestBlockEntity> blockEntityFactory;

    public ChestBlock(String name, BiFunction<BlockPos, BlockState, ChestBlockEntity> blockEntityFactory) {
        // The real chest also has a WATERLOGGED property; this one has only FACING and TYPE.
        super(name, Map.of(f_51478_, Direction.NORTH, f_51479_, ChestType.SINGLE));
        this.blockEntityFactory = blockEntityFactory;
    }

    /**
     * getContainer(block, state, level, pos, ignoreBlocked): the chest's block entity, or for a
     * double chest both halves joined (right half first); null when no chest block entity is there.
     * Nothing blocks a chest here, so ignoreBlocked changes nothing.
     */
    public static Container m_51511_(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)) {
            return null;
        }
        Direction connected = connectedDirection(state);
        if (connected == null) {
            return chest;
        }
        BlockPos otherPos = pos.m_121945_(connected);
        BlockState other = level.m_8055_(otherPos);
        if (other.m_60734_() != block || other.m_61143_(f_51478_) != state.m_61143_(f_51478_)
                || other.m_61143_(f_51479_) == ChestType.SINGLE || other.m_61143_(f_51479_) == state.m_61143_(f_51479_)
                || !(level.m_7702_(otherPos) instanceof ChestBlockEntity otherChest)) {
            return chest;
        }
        return state.m_61143_(f_51479_) == ChestType.RIGHT
                ? new CompoundContainer(chest, otherChest)
                : new CompoundContainer(otherChest, chest);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return blockEntityFactory.apply(pos, state);
    }

    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        Container container = m_51511_(this, state, level, pos, false);
        if (container == null) {
            return null;
        }
        boolean large = container.m_6643_() > 27;
        return new MenuProvider() {
            @Override
            public Component m_5446_() {
                // These titles are literal text; the real chest uses translatable titles and shows
                // a custom name when one is set.
                return Component.m_237113_(large ? "Large Chest" : "Chest");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
                return large ? ChestMenu.m_39246_(containerId, inventory, container)
                        : ChestMenu.m_39237_(containerId, inventory, container);
            }
        };
    }

    /**
     * The new chest faces north; a single chest of this kind beside it (to its clockwise or
     * counter-clockwise side) facing the same way makes the new chest its partner half.
     */
    @Override
    public BlockState placementState(Level level, BlockPos pos) {
        Direction front = Direction.NORTH;
        BlockState state = m_49966_();
        if (isSingleWithFacing(level.m_8055_(pos.m_121945_(front.m_122427_())), front)) {
            return state.m_61124_(f_51479_, ChestType.LEFT);
        }
        if (isSingleWithFacing(level.m_8055_(pos.m_121945_(front.m_122428_())), front)) {
            return state.m_61124_(f_51479_, ChestType.RIGHT);
        }
        return state;
    }

    /** Turns the partner the new half joined into the opposite half. */
    @Override
    public void onPlaced(Level level, BlockPos pos, BlockState state) {
        Direction connected = connectedDirection(state);
        if (connected == null) {
            return;
        }
        BlockPos otherPos = pos.m_121945_(connected);
        ChestType otherType = state.m_61143_(f_51479_) == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT;
        level.m_46597_(otherPos, level.m_8055_(otherPos).m_61124_(f_51479_, otherType));
    }

    /** When a chest half goes away, its partner (if it still points back) becomes single. */
    public static void unpairNeighbour(Level level, BlockPos pos, BlockState removed) {
        Direction connected = connectedDirection(removed);
        if (connected == null) {
            return;
        }
        BlockPos otherPos = pos.m_121945_(connected);
        BlockState other = level.m_8055_(otherPos);
        if (other.m_60734_() == removed.m_60734_() && connectedDirection(other) != null
                && otherPos.m_121945_(connectedDirection(other)).equals(pos)) {
            level.m_46597_(otherPos, other.m_61124_(f_51479_, ChestType.SINGLE));
        }
    }

    private boolean isSingleWithFacing(BlockState state, Direction facing) {
        return state.m_60734_() == this && state.m_61143_(f_51479_) == ChestType.SINGLE && state.m_61143_(f_51478_) == facing;
    }

    // The side the partner half lies on: clockwise of the facing for LEFT, counter-clockwise for RIGHT.
    private static Direction connectedDirection(BlockState state) {
        if (!state.m_61138_(f_51479_) || state.m_61143_(f_51479_) == ChestType.SINGLE) {
            return null;
        }
        Direction facing = state.m_61143_(f_51478_);
        return state.m_61143_(f_51479_) == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_();
    }
}
