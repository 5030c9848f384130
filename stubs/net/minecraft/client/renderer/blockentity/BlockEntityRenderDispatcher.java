// Stand-in for Minecraft 1.20.1's BlockEntityRenderDispatcher: only named as a renderer's constructor argument here.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
