// Stand-in for Minecraft 1.20.1's ReloadCommand: reloads the data packs through the server, telling the source.
package net.minecraft.server.commands;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public class ReloadCommand {
    /** Reloads these packs (synchronously here); the source is told it started, and told of a failure. */
    public static void m_138235_(Collection<String> packs, CommandSourceStack source) {
        source.m_288197_(() -> Component.m_264568_("commands.reload.success", "Reloading!"), true);
        try {
            // A failure is caught here directly, not from a future as in the game.
            source.m_81377_().reloadResources(packs);
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_264568_("commands.reload.failure", "Reload failed; keeping old data"));
        }
    }
}
