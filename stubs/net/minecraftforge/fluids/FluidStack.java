// Stand-in for Forge 47's FluidStack: only the members this mod calls.
package net.minecraftforge.fluids;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.f_76191_, 0);

    private final Fluid fluid;
    private final int amount;

    /**
     * Unlike Forge, a null fluid is accepted, and an empty stack keeps its raw fields.
     */
    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return fluid;
    }

    /** In millibuckets. */
    public int getAmount() {
        return amount;
    }
}
