package com.selradex.immersivesmithing.compat.epicknights;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.item.ItemStack;

/**
 * Keeps a per-thread stack of the gun stacks currently firing, so the projectile
 * created during a shot can see the stack that fired it.
 */
public final class ArtilleryShot {
    /**
     * Per-thread stack, so nested shots restore the outer source when the inner one ends.
     */
    private static final ThreadLocal<Deque<ItemStack>> SHOTS =
            ThreadLocal.withInitial(ArrayDeque::new);

    public static void begin(ItemStack stack) {
        // Pushes a copy, so later changes to the firing stack do not alter what the projectile
        // sees.
        SHOTS.get().push(stack.m_41777_());
    }

    public static void end() {
        Deque<ItemStack> shots = SHOTS.get();
        if (!shots.isEmpty()) shots.pop();
        // Drops the thread-local once the stack is empty, so idle threads keep no deque.
        if (shots.isEmpty()) SHOTS.remove();
    }

    public static ItemStack current() {
        return SHOTS.get().isEmpty() ? ItemStack.f_41583_ : SHOTS.get().peek();
    }

    /** Copies the active shot source so a deferred shot still runs with it. */
    public static Runnable capture(Runnable nativeShot) {
        ItemStack source = current().m_41777_();
        // The returned task may run later, so it restores the captured source around the shot and
        // pops it even if the shot throws.
        return () -> {
            begin(source);
            try {
                nativeShot.run();
            } finally {
                end();
            }
        };
    }

    private ArtilleryShot() {
    }
}
