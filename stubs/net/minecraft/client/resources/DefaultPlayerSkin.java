// Stand-in for Minecraft 1.20.1's DefaultPlayerSkin: the default skin's texture name.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final ResourceLocation DEFAULT = new ResourceLocation("textures/entity/player/wide/steve.png");

    private DefaultPlayerSkin() {
    }

    public static ResourceLocation m_118626_() {
        return DEFAULT;
    }
}
