// Stand-in for Minecraft 1.20.1's Sheets: the render types for the block atlas.
package net.minecraft.client.renderer;

public final class Sheets {
    private Sheets() {
    }

    public static RenderType m_110791_() {
        return RenderType.named("item_entity_translucent_cull");
    }
}
