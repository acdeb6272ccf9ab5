// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: indexed messages between
// the integrated client and server. Every message, both ways, is encoded into a FriendlyByteBuf,
// decoded from a copy of the bytes and handled with a NetworkEvent.Context.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);
    // Messages sent while another is being handled wait until it is done, as they would on a real
    // connection, so a handler never runs inside another.
    private static final Deque<Runnable> PENDING = new ArrayDeque<>();
    private static boolean delivering;

    private final ResourceLocation name;
    private final Map<Integer, MessageBuilder<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** To the target's client; a player without the client attached gets nothing. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_CLIENT);
        for (ServerPlayer player : target.players()) {
            if (player == NetworkHooks.clientConnectionPlayer()) {
                deliver(bytes, null);
            }
        }
    }

    /** From the client to the server, sent by the client's connection player. */
    public <M> void sendToServer(M message) {
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_SERVER);
        ServerPlayer sender = NetworkHooks.clientConnectionPlayer();
        if (sender == null) {
            LOGGER.warn("Channel {}: no player connected, {} dropped", name, message.getClass().getSimpleName());
            return;
        }
        deliver(bytes, sender);
    }

    private <M> byte[] encode(M message, NetworkDirection direction) {
        @SuppressWarnings("unchecked")
        MessageBuilder<M> type = (MessageBuilder<M>) byType.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Channel " + name + ": unregistered message " + message.getClass().getName());
        }
        if (type.direction != direction) {
            throw new IllegalStateException("Channel " + name + ": " + message.getClass().getSimpleName()
                    + " is registered " + type.direction + " but sent " + direction);
        }
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        buf.m_130130_(type.index);
        type.encoder.accept(message, buf);
        byte[] bytes = new byte[raw.readableBytes()];
        raw.getBytes(raw.readerIndex(), bytes);
        return bytes;
    }

    private void deliver(byte[] bytes, ServerPlayer sender) {
        PENDING.add(() -> handle(bytes, sender));
        if (delivering) {
            return;
        }
        delivering = true;
        try {
            Runnable next;
            while ((next = PENDING.poll()) != null) {
                next.run();
            }
        } finally {
            delivering = false;
        }
    }

    private void handle(byte[] bytes, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        MessageBuilder<?> type = byIndex.get(buf.m_130242_());
        try {
            type.decodeAndHandle(buf, new NetworkEvent.Context(sender));
        } catch (RuntimeException e) {
            // A failing handler is logged and the connection goes on, as a failed main-thread task
            // would.
            LOGGER.error("Channel {}: handling {} failed", name, type.type.getSimpleName(), e);
        }
    }

    /** Once added, the builder is the channel's record of the message. */
    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the receiving side's main thread (here: at once). */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            channel.byIndex.put(index, this);
            channel.byType.put(type, this);
        }

        private void decodeAndHandle(FriendlyByteBuf buf, NetworkEvent.Context context) {
            M message = decoder.apply(buf);
            consumer.accept(message, () -> context);
            context.setPacketHandled(true);
        }
    }
}
