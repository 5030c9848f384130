// Stand-in for Ponder's PonderUI: the screen that plays an item's scenes; ticking the screen ticks
// the shown scene, and rendering only records the partial tick.
package net.createmod.ponder.foundation.ui;

import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class PonderUI extends AbstractPonderScreen {
    private static float currentPartialTicks;

    private final List<PonderScene> scenes;
    @Nullable
    private final PonderTag referredTag;
    private int index;

    /**
     * The stack is dropped and index never moves, so only the first scene plays; Ponder's PonderUI
     * keeps the stack and lets the player page through the scenes.
     */
    protected PonderUI(List<PonderScene> scenes, ItemStack stack, @Nullable PonderTag referredTag) {
        super(Component.m_237113_("Ponder"));
        this.scenes = List.copyOf(scenes);
        this.referredTag = referredTag;
    }

    /** The scenes of the stack's item, opened from a tag. */
    public static PonderUI of(ItemStack stack, @Nullable PonderTag tag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        List<PonderScene> scenes = id == null ? List.of() : PonderIndex.getSceneAccess().compile(id);
        return new PonderUI(scenes, stack, tag);
    }

    public static float getPartialTicks() {
        return currentPartialTicks;
    }

    public List<PonderScene> getScenes() {
        return scenes;
    }

    @Nullable
    public PonderTag getReferredTag() {
        return referredTag;
    }

    @Nullable
    public PonderScene getActiveScene() {
        return scenes.isEmpty() ? null : scenes.get(index);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        PonderScene scene = getActiveScene();
        if (scene != null) {
            scene.tick();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Draws nothing; Ponder's PonderUI renders the scene and its controls here.
        currentPartialTicks = partialTicks;
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }
}
