// Stand-in for Ponder's Selection: a set of positions in a scene.
package net.createmod.ponder.api.scene;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

/**
 * Only tests positions; Ponder's Selection can also be iterated.
 */
public final class Selection implements Predicate<BlockPos> {
    private final Predicate<BlockPos> test;
    private final String description;

    public Selection(Predicate<BlockPos> test, String description) {
        this.test = test;
        this.description = description;
    }

    @Override
    public boolean test(BlockPos pos) {
        return test.test(pos);
    }

    @Override
    public String toString() {
        return description;
    }
}
