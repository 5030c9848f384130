// Stand-in for Minecraft 1.20.1's ItemOverrides: a model's per-stack overrides; EMPTY has none.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides f_111734_ = new ItemOverrides();

    /**
     * There is no resolve here, while Minecraft's ItemOverrides picks a model for each stack.
     */
    protected ItemOverrides() {
    }
}
