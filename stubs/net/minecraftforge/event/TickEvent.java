// Stand-in for Forge 47's TickEvent: the start and end of a server, client, level or player tick. The host posts
// them on MinecraftForge.EVENT_BUS as the game's loop would.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class TickEvent extends Event {
    public enum Type {
        CLIENT, SERVER
    }

    public enum Phase {
        START, END
    }

    public final Phase phase;

    public TickEvent(Type type, LogicalSide side, Phase phase) {
        // Type and side are dropped, while Forge's event holds them in public fields.
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        public ServerTickEvent(Phase phase, BooleanSupplier haveTime, MinecraftServer server) {
            super(Type.SERVER, LogicalSide.SERVER, phase);
            // haveTime is dropped, while Forge's event answers it through haveTime().
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(Type.CLIENT, LogicalSide.CLIENT, phase);
        }
    }
}
