// Stand-in for playerAnimator's PlayerAnimationFactory: layer factories run for every animated player.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface PlayerAnimationFactory {
    @Nullable
    IAnimation invoke(AbstractClientPlayer player);

    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    /** One registered factory: its data id (may be null), its layer priority and the factory. */
    record Registration(@Nullable ResourceLocation id, int priority, PlayerAnimationFactory factory) {}

    final class FactoryHolder {
        private final List<Registration> registrations = new ArrayList<>();

        FactoryHolder() {
        }

        public synchronized void registerFactory(@Nullable ResourceLocation id, int priority,
                                                 PlayerAnimationFactory factory) {
            registrations.add(new Registration(id, priority, factory));
        }

        public synchronized List<Registration> registrations() {
            return List.copyOf(registrations);
        }

        /** Makes each registered layer for {@code player}, stacking it and storing it under its id. */
        void prepareAnimations(AbstractClientPlayer player, AnimationStack stack,
                               PlayerAnimationAccess.PlayerAssociatedAnimationData data) {
            for (Registration registration : registrations()) {
                IAnimation animation = registration.factory().invoke(player);
                if (animation == null) {
                    continue;
                }
                stack.addAnimLayer(registration.priority(), animation);
                if (registration.id() != null) {
                    data.set(registration.id(), animation);
                }
            }
        }
    }
}
