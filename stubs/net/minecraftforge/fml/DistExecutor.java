// Stand-in for Forge 47's DistExecutor: runs the given code only on the matching physical side, which is
// FMLEnvironment.dist (CLIENT by default; settable with FMLEnvironment.setDist or DistExecutor.setDist).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class DistExecutor {
    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLEnvironment.dist == dist) {
            toRun.get().run();
        }
    }
}
