// Stand-in for Minecraft 1.20.1's CollisionContext: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    /** empty */
    static CollisionContext m_82749_() {
        return of(null);
    }

    /** of */
    static CollisionContext m_82750_(Entity entity) {
        return of(entity);
    }

    private static CollisionContext of(@Nullable Entity entity) {
        // The entity is ignored here, unlike Minecraft.
        return new CollisionContext() {
        };
    }
}
