// Stand-in for Forge 47's SimpleChannel: a small working replacement inside one process. Messages are kept by
// index; a send encodes the index and the message into a FriendlyByteBuf, decodes it and calls the handler with a
// NetworkEvent.Context, at once and on the calling thread. Server-to-client sends reach "the client" (this process,
// when it is a CLIENT dist) if the client's player is among the recipients; client-to-server sends reach the server
// with the client's player as sender. Every send is recorded (sent()) so a host or test can check who got what.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** How many sends each channel keeps in its record (the oldest are dropped first). */
    public static final int RECORD_LIMIT = 10_000;

    @Nullable
    private static volatile ServerPlayer clientPlayer;
    private static final List<Consumer<Sent>> LISTENERS = new CopyOnWriteArrayList<>();

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new LinkedHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new LinkedHashMap<>();
    private final List<Sent> sent = Collections.synchronizedList(new ArrayList<>());

    /** One send: what went, which way, to whom (or from whom), and whether a handler got it. */
    public record Sent(ResourceLocation channel, int index, NetworkDirection direction, String target,
                       List<ServerPlayer> recipients, @Nullable ServerPlayer sender, Object message, boolean delivered) {
    }

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer,
                              Optional<NetworkDirection> direction, boolean markHandled) {
    }

    public SimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                         Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // The protocol version and both accepted-version predicates are dropped here, so no
        // version check ever happens, whereas Forge uses them to accept or refuse the channel on a
        // connection.
        this.name = name;
    }

    // ---- host seams ----

    /** Host seam: the server-side player of this process's client (the sender of sendToServer). */
    public static void setClientPlayer(@Nullable ServerPlayer player) {
        clientPlayer = player;
    }

    @Nullable
    public static ServerPlayer getClientPlayer() {
        return clientPlayer;
    }

    /** Host seam: hears every send on every channel, in send order, just before its handler runs. */
    public static void addSendListener(Consumer<Sent> listener) {
        LISTENERS.add(Objects.requireNonNull(listener, "listener"));
    }

    /** The sends on this channel so far, oldest first. */
    public List<Sent> sent() {
        synchronized (sent) {
            return List.copyOf(sent);
        }
    }

    /** The messages this channel sent to {@code player}, oldest first. */
    public List<Object> sentTo(ServerPlayer player) {
        return sent().stream().filter(s -> s.recipients().contains(player)).map(Sent::message).toList();
    }

    public void clearSent() {
        sent.clear();
    }

    // ---- the channel ----

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, Optional.of(direction));
    }

    private synchronized void add(Message<?> message) {
        if (message.index < 0 || message.index > 255) {
            throw new IllegalArgumentException("Message index " + message.index + " is not in 0..255 on " + name);
        }
        if (byIndex.containsKey(message.index)) {
            throw new IllegalArgumentException("Message index " + message.index + " is already taken on " + name);
        }
        if (byType.containsKey(message.type)) {
            throw new IllegalArgumentException(message.type.getName() + " is already registered on " + name);
        }
        byIndex.put(message.index, message);
        byType.put(message.type, message);
    }

    public <M> void sendToServer(M message) {
        // The sender is whatever setClientPlayer last stored, possibly null, whereas Forge takes
        // it from the connection the packet came in on.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, PacketDistributor.SERVER.name(), List.of(), clientPlayer);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        deliver(message, target.getDirection(), target.toString(), target.recipients(), null);
    }

    private <M> void deliver(M message, NetworkDirection direction, String target, List<ServerPlayer> recipients,
                             @Nullable ServerPlayer sender) {
        Message<?> registered;
        synchronized (this) {
            registered = byType.get(message.getClass());
        }
        if (registered == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = encode(registered, message);
        boolean toServer = direction.getReceptionSide().isServer();
        ServerPlayer local = clientPlayer;
        boolean reaches = toServer
                || FMLEnvironment.dist == Dist.CLIENT && (local != null ? recipients.contains(local) : !recipients.isEmpty());
        Sent record = new Sent(name, registered.index, direction, target, List.copyOf(recipients), sender, message, reaches);
        synchronized (sent) {
            if (sent.size() >= RECORD_LIMIT) {
                sent.remove(0);
            }
            sent.add(record);
        }
        for (Consumer<Sent> listener : LISTENERS) {
            listener.accept(record);
        }
        // A decoder or handler that throws makes send or sendToServer throw, since both run inside
        // this call; with Forge the failure stays on the receiving side.
        if (reaches) {
            // What crosses the wire is the bytes alone: the other side reads a buffer of its own.
            receive(new FriendlyByteBuf(buf.toByteArray()), direction, toServer ? sender : null);
        }
    }

    @SuppressWarnings("unchecked")
    private static <M> FriendlyByteBuf encode(Message<M> registered, Object message) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(registered.index);
        registered.encoder.accept((M) message, buf);
        return buf;
    }

    /** Reads the index and message back from {@code buf} and calls its handler; returns the decoded message. */
    private Object receive(FriendlyByteBuf buf, NetworkDirection direction, @Nullable ServerPlayer sender) {
        int index = buf.readUnsignedByte();
        Message<?> registered;
        synchronized (this) {
            registered = byIndex.get(index);
        }
        if (registered == null) {
            throw new IllegalStateException("Received unknown message index " + index + " on " + name);
        }
        return handle(registered, buf, direction, sender);
    }

    private static <M> M handle(Message<M> registered, FriendlyByteBuf buf, NetworkDirection direction,
                                @Nullable ServerPlayer sender) {
        if (registered.direction.isPresent() && registered.direction.get() != direction) {
            throw new IllegalStateException(registered.type.getSimpleName() + " is registered for "
                    + registered.direction.get() + " but was sent " + direction);
        }
        M decoded = registered.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // Both consumer kinds run the handler at once on the calling thread, whereas Forge's
        // consumerMainThread hands it to enqueueWork on the receiving side's main thread.
        registered.consumer.accept(decoded, () -> context);
        if (registered.markHandled) {
            context.setPacketHandled(true);
        }
        return decoded;
    }

    @Override
    public String toString() {
        return "SimpleChannel[" + name + "]";
    }

    /** Builds one message's registration: encoder, decoder and consumer, then add(). */
    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;
        private boolean markHandled;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, Optional<NetworkDirection> direction) {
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

        /** The handler runs on the main thread and the packet is then marked handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            this.markHandled = true;
            return this;
        }

        /** The handler runs on the network thread and marks the packet handled itself. */
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            this.markHandled = false;
            return this;
        }

        public void add() {
            Objects.requireNonNull(encoder, "encoder");
            Objects.requireNonNull(decoder, "decoder");
            Objects.requireNonNull(consumer, "consumer");
            channel.add(new Message<>(index, type, encoder, decoder, consumer, direction, markHandled));
        }
    }
}
