// Stand-in for Ponder's FadeIntoSceneInstruction: adds an element to the scene and fades it in.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public abstract class FadeIntoSceneInstruction<T extends AnimatedSceneElementBase> extends TickingInstruction {
    protected final Direction fadeInFrom;
    protected final T element;

    public FadeIntoSceneInstruction(int fadeInTicks, Direction fadeInFrom, T element) {
        super(false, fadeInTicks);
        this.fadeInFrom = fadeInFrom;
        this.element = element;
    }

    protected abstract Class<T> getElementClass();

    /** Links the element to the scene now, so instructions built later can resolve it. */
    public ElementLink<T> createLink(PonderScene scene) {
        ElementLink<T> link = new ElementLink<>(getElementClass());
        scene.linkElement(element, link);
        return link;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        scene.addElement(element);
        element.setVisible(true);
        element.setFade(0);
        element.setFadeVec(new Vec3(fadeInFrom.m_122429_(), fadeInFrom.m_122430_(), fadeInFrom.m_122431_()).m_82490_(.5f));
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        // This stub raises the fade linearly with elapsed ticks, whereas Ponder's
        // FadeIntoSceneInstruction eases it as one minus the square of the remaining fraction.
        float fade = totalTicks <= 0 ? 1 : (totalTicks - remainingTicks) / (float) totalTicks;
        element.setFade(Math.min(1, fade));
        if (remainingTicks <= 0) {
            element.setFade(1);
            element.setFadeVec(Vec3.f_82478_);
        }
    }
}
