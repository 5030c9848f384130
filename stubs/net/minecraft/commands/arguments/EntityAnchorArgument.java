// Stand-in for Minecraft 1.20.1's EntityAnchorArgument: only its Anchor (feet or eyes).
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        /**
         * Only EYES here; Minecraft also has FEET.
         */
        EYES
    }
}
