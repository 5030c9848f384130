// Stand-in for Minecraft 1.20.1's BakedQuad: four packed vertices, the face it looks to and its sprite.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    protected final int[] f_111294_;
    protected final Direction f_111296_;
    protected final TextureAtlasSprite f_111297_;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        // tintIndex and shade are dropped here, while Minecraft's BakedQuad keeps both.
        this.f_111294_ = vertices;
        this.f_111296_ = direction;
        this.f_111297_ = sprite;
    }

    public int[] m_111303_() {
        return f_111294_;
    }

    public Direction m_111306_() {
        return f_111296_;
    }

    public TextureAtlasSprite m_173410_() {
        return f_111297_;
    }
}
