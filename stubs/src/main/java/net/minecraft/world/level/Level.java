// Stand-in for Minecraft's net.minecraft.world.level.Level: a world kept in plain maps (block
// states and block entities by position), with the set of loaded chunks, forced-chunk tickets,
// a random source and the game time.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    /**
     * Fixed to the overworld's range in every dimension; vanilla reads the range from the
     * dimension type.
     */
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final World world;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.world = new World();
    }

    /**
     * A view of another level's blocks, chunks and time (the integrated client's level shows the
     * server's world).
     */
    protected Level(Level shared, boolean clientSide) {
        this.dimension = shared.dimension;
        this.f_46443_ = clientSide;
        this.world = shared.world;
    }

    /** isClientSide() */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** dimension() */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getGameTime() */
    public long m_46467_() {
        return world.gameTime;
    }

    /** getServer(): only a server level has one. */
    public MinecraftServer m_7654_() {
        return null;
    }

    /** isLoaded(BlockPos): inside the build height and in a loaded (or forced) chunk. */
    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= MIN_BUILD_HEIGHT && pos.m_123342_() < MAX_BUILD_HEIGHT
                && isChunkLoaded(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /**
     * getChunk(x, z, status, create): the loaded chunk, or null when it is not loaded and create
     * is false; with create the chunk is loaded first, as the game would.
     */
    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean create) {
        if (!isChunkLoaded(chunkX, chunkZ)) {
            if (!create) {
                return null;
            }
            loadChunk(chunkX, chunkZ);
        }
        // The status is ignored, and each call builds a new chunk holding the block entities
        // present now; vanilla returns the one loaded chunk.
        return new LevelChunk(blockEntitiesIn(chunkX, chunkZ));
    }

    /**
     * getBlockState(pos). The game would load an unloaded chunk to answer; this stand-in answers
     * from its map without loading anything.
     */
    public BlockState m_8055_(BlockPos pos) {
        // Outside the build height this gives air; vanilla gives void air.
        BlockState state = world.blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /** getBlockEntity(pos), answered like getBlockState. */
    public BlockEntity m_7702_(BlockPos pos) {
        return world.blockEntities.get(pos);
    }

    /**
     * setBlockAndUpdate(pos, state): loads the chunk (as the game does), replaces the block entity
     * when the block changes, and lets a chest half whose partner went away become single again.
     */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        if (pos.m_123342_() < MIN_BUILD_HEIGHT || pos.m_123342_() >= MAX_BUILD_HEIGHT) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        loadChunk(key.m_123341_() >> 4, key.m_123343_() >> 4);
        BlockState old = m_8055_(key);
        if (old.equals(state)) {
            return false;
        }
        if (state.m_60734_() == Blocks.f_50016_) {
            world.blocks.remove(key);
        } else {
            world.blocks.put(key, state);
        }
        // Apart from chest unpairing, no onRemove, onPlace or neighbour updates run, so a removed
        // chest's items vanish rather than drop as in vanilla.
        if (old.m_60734_() != state.m_60734_()) {
            world.blockEntities.remove(key);
            BlockEntity created = state.m_60734_().m_142194_(key, state);
            if (created != null) {
                created.m_142339_(this);
                world.blockEntities.put(key, created);
            }
            if (old.m_60734_() instanceof ChestBlock) {
                ChestBlock.unpairNeighbour(this, key, old);
            }
        }
        return true;
    }

    /** removeBlock(pos, isMoving): sets air. */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // isMoving is ignored, and a waterlogged block leaves air where vanilla leaves its water.
        return m_46597_(pos, Blocks.f_50016_.m_49966_());
    }

    // ---- host-only members ----

    /**
     * Host-only: places a block as a player facing north would (a chest beside a single chest of
     * the same kind facing the same way joins it as a double chest).
     */
    public void placeBlock(BlockPos pos, Block block) {
        BlockState state = block.placementState(this, pos);
        m_46597_(pos, state);
        block.onPlaced(this, pos.m_7949_(), state);
    }

    /** Host-only: marks a chunk loaded. */
    public void loadChunk(int chunkX, int chunkZ) {
        world.loadedChunks.add(chunkKey(chunkX, chunkZ));
    }

    /** Host-only: the chunks in the rectangle are loaded and all others unloaded (forced ones stay). */
    public void keepLoadedOnly(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
        world.loadedChunks.clear();
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                loadChunk(x, z);
            }
        }
    }

    /**
     * Host-only: every block with its properties, container items and persistent data, so the
     * world survives a restart.
     */
    public ListTag saveBlocks() {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : world.blocks.entrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("pos", entry.getKey().m_121878_());
            tag.m_128359_("block", entry.getValue().m_60734_().name());
            CompoundTag properties = new CompoundTag();
            entry.getValue().values().forEach((property, value) -> properties.m_128359_(property.getName(), String.valueOf(value)));
            tag.m_128365_("properties", properties);
            BlockEntity blockEntity = world.blockEntities.get(entry.getKey());
            if (blockEntity != null) {
                tag.m_128365_("data", blockEntity.getPersistentData().m_6426_());
                if (blockEntity instanceof Container container) {
                    ListTag items = new ListTag();
                    for (int slot = 0; slot < container.m_6643_(); slot++) {
                        if (!container.m_8020_(slot).m_41619_()) {
                            CompoundTag item = container.m_8020_(slot).m_41739_(new CompoundTag());
                            item.m_128405_("Slot", slot);
                            items.add(item);
                        }
                    }
                    tag.m_128365_("items", items);
                }
            }
            list.add(tag);
        }
        return list;
    }

    /** Host-only: puts back the blocks that saveBlocks wrote. */
    public void loadBlocks(ListTag list) {
        for (Tag element : list) {
            CompoundTag tag = (CompoundTag) element;
            BlockPos pos = BlockPos.m_122022_(tag.m_128454_("pos"));
            BlockState state = Blocks.byName(tag.m_128461_("block")).m_49966_();
            CompoundTag properties = tag.m_128469_("properties");
            for (Property<?> property : state.values().keySet()) {
                state = withValue(state, property, properties.m_128461_(property.getName()));
            }
            world.blocks.put(pos, state);
            BlockEntity blockEntity = state.m_60734_().m_142194_(pos, state);
            if (blockEntity != null) {
                blockEntity.m_142339_(this);
                world.blockEntities.put(pos, blockEntity);
                CompoundTag data = tag.m_128469_("data");
                data.m_128431_().forEach(key -> blockEntity.getPersistentData().m_128365_(key, data.m_128423_(key)));
                if (blockEntity instanceof Container container) {
                    for (Tag item : tag.m_128437_("items", Tag.TAG_COMPOUND)) {
                        container.m_6836_(((CompoundTag) item).m_128451_("Slot"), ItemStack.m_41712_((CompoundTag) item));
                    }
                }
            }
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T value : property.getPossibleValues()) {
            if (String.valueOf(value).equals(name)) {
                return state.m_61124_(property, value);
            }
        }
        return state;
    }

    /** Host-only: loaded or forced. */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        long key = chunkKey(chunkX, chunkZ);
        return world.loadedChunks.contains(key) || world.tickets.containsKey(key);
    }

    /** Host-only: whether some ticket forces the chunk. */
    public boolean isChunkForced(int chunkX, int chunkZ) {
        return world.tickets.containsKey(chunkKey(chunkX, chunkZ));
    }

    /** Adds or removes a forced-chunk ticket (ForgeChunkManager); true when the tickets changed. */
    public boolean updateChunkTicket(String ticket, int chunkX, int chunkZ, boolean add) {
        long key = chunkKey(chunkX, chunkZ);
        if (add) {
            return world.tickets.computeIfAbsent(key, k -> new HashSet<>()).add(ticket);
        }
        Set<String> set = world.tickets.get(key);
        if (set == null || !set.remove(ticket)) {
            return false;
        }
        if (set.isEmpty()) {
            world.tickets.remove(key);
        }
        return true;
    }

    /** Host-only: advances the game time by one tick. */
    public void tickTime() {
        world.gameTime++;
    }

    private Map<BlockPos, BlockEntity> blockEntitiesIn(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> result = new HashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> entry : world.blockEntities.entrySet()) {
            BlockPos pos = entry.getKey();
            if (pos.m_123341_() >> 4 == chunkX && pos.m_123343_() >> 4 == chunkZ) {
                result.put(pos, entry.getValue());
            }
        }
        return result;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX & 0xFFFFFFFFL) | (((long) chunkZ & 0xFFFFFFFFL) << 32);
    }

    // The state shared between a level and its views.
    private static final class World {
        private final Map<BlockPos, BlockState> blocks = new HashMap<>();
        private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
        private final Set<Long> loadedChunks = new HashSet<>();
        private final Map<Long, Set<String>> tickets = new HashMap<>();
        private long gameTime;
    }
}
