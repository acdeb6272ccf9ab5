/*
 * Clears the contents of enabled crates that have not yet generated loot for the current match,
 * spreading the work over server ticks and chunk loads. schedule groups enabled crate positions by
 * dimension and chunk into batches and stores a single static Job with the current match id. Each
 * tick then moves waiting batches into a bounded active set by force-loading their chunks, and
 * spends a per-tick crate budget on active batches whose chunk is loaded. A batch releases its
 * chunk ticket when it empties or times out. The job finishes when no batches remain, and is
 * cancelled if the saved match id changes.
 */
package cytetia.crate;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.network.CyteTiaNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.world.ForgeChunkManager;

public final class CrateRefillQueue {
    /**
     * Every force and release call uses this same owner position, so a release matches the ticket
     * its batch added.
     */
    private static final BlockPos TICKET_OWNER = new BlockPos(0, -64, 0);

    /**
     * At most one job exists at a time; tick, status and cancel ignore it when it belongs to a
     * different server instance.
     */
    private static Job activeJob;
    /**
     * Reported when no job is running for the asking server; finish stores the job's final counts
     * here so they stay visible afterwards.
     */
    private static QueueStatus lastStatus = QueueStatus.idle();

    private CrateRefillQueue() {}

    public static QueueStatus schedule(MinecraftServer server) {
        // Any earlier job's tickets are released before the new job replaces it.
        cancel(server);
        if (!CyteTiaConfig.QUEUE_REFILL_UNLOADED_CRATES_ON_MATCH_START.get()) {
            lastStatus = QueueStatus.disabled();
            return lastStatus;
        }

        CrateSavedData data = CrateManager.data(server);
        // Insertion order makes chunks run in the order of the first crate seen in each, e.g.
        // crates in chunks A, B, A give batches A (two crates) then B (one crate), with pending 3.
        Map<ChunkKey, Deque<BlockPos>> byChunk = new LinkedHashMap<>();
        int pending = 0;
        for (CrateInfo info : data.crates()) {
            if (!info.enabled()) continue;
            byChunk.computeIfAbsent(ChunkKey.of(info.dimension(), info.pos()), CrateRefillQueue::newPositionQueue)
                    .addLast(info.pos().m_7949_());
            pending++;
        }
        if (pending == 0) {
            lastStatus = new QueueStatus(true, false, 0, 0, 0, 0, 0);
            return lastStatus;
        }

        List<ChunkBatch> batches = new ArrayList<>(byChunk.size());
        for (Map.Entry<ChunkKey, Deque<BlockPos>> entry : byChunk.entrySet()) {
            batches.add(new ChunkBatch(entry.getKey(), entry.getValue()));
        }
        // The match id is captured so tick can drop the job once a different match starts.
        activeJob = new Job(server, data.currentMatchId(), batches, pending);
        lastStatus = activeJob.status();
        CyteTiaMod.LOGGER.info("CyteTia: queued {} crate(s) in {} chunk(s) for reset before first-open generation in match #{}",
                pending, batches.size(), data.currentMatchId());
        CyteTiaNetwork.sendSnapshotToAll(server);
        return lastStatus;
    }

    /**
     * Activation runs before processing, so a chunk whose ticket was added this tick can already
     * be handled if it is loaded.
     */
    public static void tick(MinecraftServer server) {
        Job job = activeJob;
        if (job == null || job.server != server) return;
        CrateSavedData data = CrateManager.data(server);
        if (data.currentMatchId() != job.matchId) {
            cancel(server);
            return;
        }

        activateBatches(server, job);
        processBatches(server, data, job);
        lastStatus = job.status();
        if (job.isDone()) finish(server, job);
    }

    public static QueueStatus status(MinecraftServer server) {
        if (activeJob != null && activeJob.server == server) return activeJob.status();
        return lastStatus;
    }

    public static void cancel(MinecraftServer server) {
        if (activeJob == null || activeJob.server != server) return;
        releaseAllTickets(server, activeJob);
        activeJob = null;
        lastStatus = QueueStatus.idle();
    }

    /**
     * The limit is floored at 1, so a config of 0 still activates one chunk; a batch whose level
     * lookup returns null counts all its crates as failed and takes no active slot.
     */
    private static void activateBatches(MinecraftServer server, Job job) {
        int maxChunks = Math.max(1, CyteTiaConfig.REFILL_QUEUE_ACTIVE_CHUNKS.get());
        while (job.active.size() < maxChunks && !job.waiting.isEmpty()) {
            ChunkBatch batch = job.waiting.removeFirst();
            ServerLevel level = server.m_129880_(batch.key.dimension());
            if (level == null) {
                job.failed += batch.positions.size();
                continue;
            }
            // Adds a forced-chunk ticket for the batch's chunk, with the final argument set to
            // false.
            ForgeChunkManager.forceChunk(level, "cytetia", TICKET_OWNER, batch.key.chunkX(), batch.key.chunkZ(), true, false);
            batch.ticketed = true;
            job.active.add(batch);
        }
    }

    private static void processBatches(MinecraftServer server, CrateSavedData data, Job job) {
        // The budget is shared by every active batch this tick, and each crate uses one unit
        // whether it is cleared, skipped or failed.
        int budget = Math.max(1, CyteTiaConfig.REFILL_QUEUE_CRATES_PER_TICK.get());
        // The timeout is floored at 20 ticks.
        int timeoutTicks = Math.max(20, CyteTiaConfig.REFILL_QUEUE_CHUNK_TIMEOUT_TICKS.get());
        Iterator<ChunkBatch> it = job.active.iterator();
        // Once the budget is spent, the remaining active batches wait for the next tick; batches
        // whose chunk is not yet loaded use no budget.
        while (it.hasNext() && budget > 0) {
            ChunkBatch batch = it.next();
            ServerLevel level = server.m_129880_(batch.key.dimension());
            if (level == null) {
                job.failed += batch.positions.size();
                releaseTicket(level, batch);
                it.remove();
                continue;
            }
            if (!isChunkLoaded(level, batch.key)) {
                // Counts ticks spent waiting for the chunk, e.g. with a 40-tick timeout, the 40th
                // unloaded check fails every crate left in the batch and releases its ticket.
                batch.waitTicks++;
                if (batch.waitTicks >= timeoutTicks) {
                    job.failed += batch.positions.size();
                    releaseTicket(level, batch);
                    it.remove();
                }
                continue;
            }

            while (budget > 0 && !batch.positions.isEmpty()) {
                BlockPos pos = batch.positions.removeFirst();
                // The crate is looked up again because it may have been removed or disabled after
                // scheduling.
                CrateInfo info = data.get(new CrateKey(level.m_46472_(), pos)).orElse(null);
                // A crate whose generatedForMatch equals the job's match has already generated
                // loot this match, so it is skipped rather than cleared.
                if (info == null || !info.enabled() || info.generatedForMatch() == job.matchId) {
                    job.skipped++;
                } else if (CrateManager.clearMarkedCrateContents(level, pos)) {
                    job.cleared++;
                } else {
                    job.failed++;
                }
                budget--;
            }
            // A batch that still holds positions after the budget runs out stays active and keeps
            // its ticket for the next tick.
            if (batch.positions.isEmpty()) {
                releaseTicket(level, batch);
                it.remove();
            }
        }
    }

    // True only once the chunk is present as a full chunk, without triggering a load.
    private static boolean isChunkLoaded(ServerLevel level, ChunkKey key) {
        return level.m_6522_(key.chunkX(), key.chunkZ(), ChunkStatus.f_62326_, false) instanceof LevelChunk;
    }

    /**
     * Called only once isDone holds, so the stored status has running false and the final counts.
     */
    private static void finish(MinecraftServer server, Job job) {
        releaseAllTickets(server, job);
        activeJob = null;
        lastStatus = job.status();
        CyteTiaMod.LOGGER.info("CyteTia: queued crate reset for match #{} finished: {} cleared, {} skipped, {} failed",
                job.matchId, job.cleared, job.skipped, job.failed);
        CyteTiaNetwork.sendSnapshotToAll(server);
    }

    /**
     * Only active batches hold tickets; waiting batches never received one.
     */
    private static void releaseAllTickets(MinecraftServer server, Job job) {
        for (ChunkBatch batch : job.active) {
            releaseTicket(server.m_129880_(batch.key.dimension()), batch);
        }
    }

    /**
     * A null level or an unticketed batch only clears the flag, so a second release of the same
     * batch makes no forceChunk call.
     */
    private static void releaseTicket(ServerLevel level, ChunkBatch batch) {
        if (level != null && batch.ticketed) {
            ForgeChunkManager.forceChunk(level, "cytetia", TICKET_OWNER, batch.key.chunkX(), batch.key.chunkZ(), false, false);
        }
        batch.ticketed = false;
    }

    /**
     * The key is unused; the signature fits computeIfAbsent.
     */
    private static Deque<BlockPos> newPositionQueue(ChunkKey key) {
        return new ArrayDeque<>();
    }

    /**
     * pendingCrates is the queued total minus cleared, skipped and failed; pendingChunks counts
     * waiting plus active batches.
     */
    public record QueueStatus(
            boolean accepted,
            boolean running,
            int pendingCrates,
            int pendingChunks,
            int clearedCrates,
            int skippedCrates,
            int failedCrates) {
        private static QueueStatus idle() {
            return new QueueStatus(false, false, 0, 0, 0, 0, 0);
        }

        private static QueueStatus disabled() {
            return new QueueStatus(false, false, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Shifting right by 4 gives chunk coordinates that round toward negative infinity, e.g. block
     * x 33 gives chunk 2 and block x -1 gives chunk -1.
     */
    private record ChunkKey(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        private static ChunkKey of(ResourceKey<Level> dimension, BlockPos pos) {
            return new ChunkKey(dimension, pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        }
    }

    private static final class ChunkBatch {
        private final ChunkKey key;
        private final Deque<BlockPos> positions;
        /**
         * Never reset, so ticks without a loaded chunk add up across the batch's life.
         */
        private int waitTicks;
        private boolean ticketed;

        private ChunkBatch(ChunkKey key, Deque<BlockPos> positions) {
            this.key = key;
            this.positions = positions;
        }
    }

    private static final class Job {
        private final MinecraftServer server;
        private final int matchId;
        private final Deque<ChunkBatch> waiting = new ArrayDeque<>();
        private final List<ChunkBatch> active = new ArrayList<>();
        /**
         * For example, a total of 10 with 4 cleared, 1 skipped and 2 failed reports 3 pending; the
         * value is floored at 0.
         */
        private final int totalCrates;
        private int cleared;
        private int skipped;
        private int failed;

        private Job(MinecraftServer server, int matchId, List<ChunkBatch> batches, int totalCrates) {
            this.server = server;
            this.matchId = matchId;
            this.waiting.addAll(batches);
            this.totalCrates = totalCrates;
        }

        private boolean isDone() {
            return waiting.isEmpty() && active.isEmpty();
        }

        private QueueStatus status() {
            return new QueueStatus(true, !isDone(), Math.max(0, totalCrates - cleared - skipped - failed),
                    waiting.size() + active.size(), cleared, skipped, failed);
        }
    }
}
