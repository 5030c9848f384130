// Stand-in for Forge 47's OnDatapackSyncEvent: data is sent to one joining player, or (player null) to all after
// a reload.
package net.minecraftforge.event;

import org.jetbrains.annotations.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class OnDatapackSyncEvent extends Event {
    @Nullable
    private final ServerPlayer player;

    public OnDatapackSyncEvent(@Nullable ServerPlayer player) {
        // Forge's event also takes the PlayerList and gives it through getPlayerList.
        this.player = player;
    }

    /** The joining player, or null when every player is being synced after a reload. */
    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }
}
