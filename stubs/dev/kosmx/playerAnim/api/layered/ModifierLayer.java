// Stand-in for playerAnimator's ModifierLayer: an animation slot behind a chain of modifiers.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    @Nullable
    protected T animation;

    public ModifierLayer(@Nullable T animation, AbstractModifier... modifiers) {
        this.animation = animation;
        for (AbstractModifier modifier : modifiers) {
            this.modifiers.add(modifier);
        }
        relink();
    }

    public void setAnimation(@Nullable T animation) {
        this.animation = animation;
        relink();
    }

    public void addModifier(AbstractModifier modifier, int idx) {
        modifiers.add(idx, modifier);
        relink();
    }

    public void addModifierLast(AbstractModifier modifier) {
        addModifier(modifier, modifiers.size());
    }

    public void removeModifier(int idx) {
        modifiers.remove(idx);
        relink();
    }

    public int size() {
        return modifiers.size();
    }

    /** Fades from whatever plays now into {@code newAnimation}. */
    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, @Nullable T newAnimation) {
        replaceAnimationWithFade(fadeModifier, newAnimation, false);
    }

    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, @Nullable T newAnimation,
                                         boolean fadeFromNothing) {
        if (fadeFromNothing || (animation != null && animation.isActive())) {
            fadeModifier.setBeginAnimation(animation);
            // In this stub a fade modifier stays in the chain once added, because nothing ticks or
            // removes it; playerAnimator's ModifierLayer drops a fade modifier from its chain
            // after the fade has run its length.
            addModifierLast(fadeModifier);
        }
        setAnimation(newAnimation);
    }

    private void relink() {
        for (int i = 0; i < modifiers.size(); i++) {
            modifiers.get(i).setAnim(i + 1 < modifiers.size() ? modifiers.get(i + 1) : animation);
        }
    }

    private IAnimation head() {
        return modifiers.isEmpty() ? animation : modifiers.get(0);
    }

    @Override
    public boolean isActive() {
        IAnimation head = head();
        return head != null && head.isActive();
    }

    @Override
    public void setupAnim(float tickDelta) {
        IAnimation head = head();
        if (head != null) {
            head.setupAnim(tickDelta);
        }
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        IAnimation head = head();
        return head != null && head.isActive() ? head.get3DTransform(modelName, type, tickDelta, value0) : value0;
    }
}
