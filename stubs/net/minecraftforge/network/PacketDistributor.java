// Stand-in for Forge 47's PacketDistributor: whom a server-to-client packet goes to (or SERVER for the other way).
// "Tracking" means "in the same level" here. The online players are the running server's player list
// (ServerLifecycleHooks), else the client's own player (SimpleChannel.setClientPlayer); setOnlinePlayers overrides.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>("PLAYER", NetworkDirection.PLAY_TO_CLIENT, (player, online) -> List.of(player));
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>("ALL", NetworkDirection.PLAY_TO_CLIENT, (unused, online) -> online);
    public static final PacketDistributor<Void> SERVER =
            new PacketDistributor<>("SERVER", NetworkDirection.PLAY_TO_SERVER, (unused, online) -> List.of());
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>("TRACKING_ENTITY_AND_SELF", NetworkDirection.PLAY_TO_CLIENT, (entity, online) -> {
                List<ServerPlayer> out = new ArrayList<>();
                if (entity instanceof ServerPlayer self) {
                    out.add(self);
                }
                // Every player in the entity's level gets it, however far away, whereas Forge
                // reaches only players tracking the entity, plus the entity itself if it is a
                // player.
                online.stream().filter(p -> p != entity && p.m_9236_() == entity.m_9236_()).forEach(out::add);
                return out;
            });
    /**
     * Every player in the chunk's level gets it, not only those watching the chunk as in Forge.
     */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK =
            new PacketDistributor<>("TRACKING_CHUNK", NetworkDirection.PLAY_TO_CLIENT, (chunk, online) -> online.stream()
                    .filter(p -> p.m_9236_() == chunk.m_62953_()).toList());

    /**
     * Forge reads the running server's player list; with no server this falls back to the client's
     * player alone.
     */
    private static volatile Supplier<? extends Collection<? extends ServerPlayer>> onlinePlayers = () -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return server.m_6846_().m_11314_();
        }
        ServerPlayer client = SimpleChannel.getClientPlayer();
        return client == null ? List.of() : List.of(client);
    };

    private final String name;
    private final NetworkDirection direction;
    private final BiFunction<T, List<ServerPlayer>, List<ServerPlayer>> recipients;

    private PacketDistributor(String name, NetworkDirection direction,
                              BiFunction<T, List<ServerPlayer>, List<ServerPlayer>> recipients) {
        this.name = name;
        this.direction = direction;
        this.recipients = recipients;
    }

    public static List<ServerPlayer> onlinePlayers() {
        return List.copyOf(onlinePlayers.get());
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this, input);
    }

    public PacketTarget noArg() {
        return new PacketTarget(this, () -> null);
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Supplier<?> input;

        private <T> PacketTarget(PacketDistributor<T> distributor, Supplier<T> input) {
            this.distributor = distributor;
            this.input = input;
        }

        public NetworkDirection getDirection() {
            return distributor.direction;
        }

        /** The players this target reaches now (none for SERVER). */
        @SuppressWarnings("unchecked")
        public List<ServerPlayer> recipients() {
            PacketDistributor<Object> d = (PacketDistributor<Object>) distributor;
            Object value = input.get();
            if (value == null && distributor != (Object) ALL && distributor != (Object) SERVER) {
                return List.of();
            }
            return List.copyOf(d.recipients.apply(value, onlinePlayers()));
        }

        @Override
        public String toString() {
            return distributor.name;
        }
    }
}
