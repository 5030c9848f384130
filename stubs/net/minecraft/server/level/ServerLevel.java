// Stand-in for Minecraft 1.20.1's ServerLevel: a server-side Level that belongs to a MinecraftServer.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    @Override
    public RecipeManager m_7465_() {
        return server.m_129894_();
    }

    /** tick */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        tick();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        // This builds a fresh list on every call, so changes to it do not reach the level; the
        // game returns its live player list.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : m_142646_()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    /** addNewPlayer */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }
}
