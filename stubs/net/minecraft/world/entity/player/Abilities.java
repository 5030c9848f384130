// Stand-in for Minecraft 1.20.1's player Abilities: only the members this mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild: the creative-mode flag */
    public boolean f_35937_;
}
