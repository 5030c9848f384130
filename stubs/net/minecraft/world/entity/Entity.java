// Stand-in for Minecraft 1.20.1's Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class Entity {
    private final UUID uuid = UUID.randomUUID();

    public UUID m_20148_() {
        return uuid;
    }
}
