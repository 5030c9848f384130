// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command (server, maybe an entity), with which
// permission level; what it is sent goes to its output and is kept in a list.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(Component.m_264568_("permissions.requires.player",
                    "A player is required to run this command here"));

    /** One message sent to the source: its text and whether it was a failure. */
    public record Sent(Component message, boolean failure) {
    }

    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;
    private final Consumer<Component> output;
    private final List<Sent> sent;

    /**
     * A source run by {@code entity} (null for the server console) at {@code permissionLevel} (0-4); every message
     * it is sent goes to {@code output} (e.g. the player's chat) and into {@link #sent()}.
     */
    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, int permissionLevel,
                              Consumer<Component> output) {
        this(server, entity, permissionLevel, output, Collections.synchronizedList(new ArrayList<>()));
    }

    private CommandSourceStack(MinecraftServer server, @Nullable Entity entity, int permissionLevel,
                               Consumer<Component> output, List<Sent> sent) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.output = output;
        this.sent = sent;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) {
            return p;
        }
        throw NOT_PLAYER.create();
    }

    /** Sends feedback (made only when sent; {@code broadcastToAdmins} is ignored here). */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // Always sent here, unlike Minecraft, which skips it when the source is silent or does not
        // accept success messages.
        send(message.get(), false);
    }

    /** Sends an error, shown red. */
    public void m_81352_(Component message) {
        // Sent even for a silent source, unlike Minecraft, which drops failures the source does
        // not accept.
        send(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED), true);
    }

    private void send(Component message, boolean failure) {
        sent.add(new Sent(message, failure));
        output.accept(message);
    }
}
