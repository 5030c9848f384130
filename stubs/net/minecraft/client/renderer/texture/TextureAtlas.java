// Stand-in for Minecraft 1.20.1's TextureAtlas: one sprite per name (no art is stitched here).
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Hands out one sprite per name (each the whole atlas, as no art is stitched here); the host may put sprites with
 * their own contents.
 */
public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        // An unknown name gets a new 16x16 sprite spanning the whole atlas here, unlike Minecraft,
        // which returns the missing sprite.
        return sprites.computeIfAbsent(name,
                n -> new TextureAtlasSprite(location, new SpriteContents(n, 16, 16), 0.0F, 1.0F, 0.0F, 1.0F));
    }
}
