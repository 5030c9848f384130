// Stand-in for Minecraft 1.20.1's TextureAtlasSprite: a sprite's contents and its place (u0..u1, v0..v1) on the atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    /**
     * The atlas name is not kept in this stub, unlike Minecraft, where the sprite can return it.
     */
    public TextureAtlasSprite(ResourceLocation atlas, SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public SpriteContents m_245424_() {
        return contents;
    }

    /** The atlas u of a sprite-local u in sixteenths. */
    public float m_118367_(double u) {
        return u0 + (u1 - u0) * (float) u / 16.0F;
    }

    /** The atlas v of a sprite-local v in sixteenths. */
    public float m_118393_(double v) {
        return v0 + (v1 - v0) * (float) v / 16.0F;
    }

    @Override
    public String toString() {
        return "Sprite{" + contents.m_246162_() + "}";
    }
}
