// Stand-in for Minecraft 1.20.1's SpriteContents: a sprite's size, frames and transparent pixels.
package net.minecraft.client.renderer.texture;

import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;

/**
 * A sprite's size, frames and which pixels are transparent. There is no art here, so by default a sprite is 16x16,
 * one frame, every pixel opaque; a host may give a mask.
 */
public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;
    private final boolean[][] transparent;

    public SpriteContents(ResourceLocation name, int width, int height) {
        this(name, new boolean[height][width]);
    }

    /** transparent[y][x] is true where the pixel is see-through. */
    public SpriteContents(ResourceLocation name, boolean[][] transparent) {
        this.name = name;
        this.height = transparent.length;
        this.width = transparent.length == 0 ? 0 : transparent[0].length;
        this.transparent = transparent;
    }

    public ResourceLocation m_246162_() {
        return name;
    }

    public int m_246492_() {
        return width;
    }

    public int m_245330_() {
        return height;
    }

    /**
     * Always the single frame 0 here, unlike Minecraft, where an animated sprite gives each of its
     * frames.
     */
    public IntStream m_245638_() {
        return IntStream.of(0);
    }

    public boolean m_245970_(int frame, int x, int y) {
        return transparent[y][x];
    }
}
