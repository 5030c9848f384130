// Stand-in for Forge 47's NetworkEvent: the Context a packet handler gets. Here every packet is handled in the same
// process and on the calling thread, so enqueueWork runs the work at once.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The player who sent a client-to-server packet; null for a packet the server sent. */
        @Nullable
        public ServerPlayer getSender() {
            return direction.getReceptionSide().isServer() ? sender : null;
        }

        /** Runs the work now (on the calling thread, which is the main thread here). */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }
    }
}
