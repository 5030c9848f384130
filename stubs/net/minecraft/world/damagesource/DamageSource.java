// Stand-in for Minecraft 1.20.1's DamageSource: only the members this mod calls.
package net.minecraft.world.damagesource;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    @Nullable
    private final Entity causing;
    @Nullable
    private final Entity direct;

    /**
     * msgId is ignored; Minecraft's 1.20.1 sources carry a damage type instead.
     */
    public DamageSource(String msgId, @Nullable Entity direct, @Nullable Entity causing) {
        this.direct = direct;
        this.causing = causing;
    }

    /** getEntity */
    @Nullable
    public Entity m_7639_() {
        return causing;
    }

    /** getDirectEntity */
    @Nullable
    public Entity m_7640_() {
        return direct;
    }

}
