// Stand-in for playerAnimator's PlayerAnimationAccess: each client player's layer stack and named layers.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    /** The player's data, made on first use by running every registered factory. */
    public static synchronized PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        if (player == null) {
            throw new IllegalArgumentException("no player");
        }
        PlayerAssociatedAnimationData data = DATA.get(player);
        if (data == null) {
            data = new PlayerAssociatedAnimationData();
            DATA.put(player, data);
            // The factories run here on the first request for a player; in playerAnimator they run
            // when the player object is constructed.
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.prepareAnimations(player, data.stack, data);
        }
        return data;
    }

    public static final class PlayerAssociatedAnimationData {
        private final AnimationStack stack = new AnimationStack();
        private final Map<ResourceLocation, IAnimation> named = new HashMap<>();

        @Nullable
        public IAnimation get(ResourceLocation id) {
            return named.get(id);
        }

        public void set(ResourceLocation id, @Nullable IAnimation animation) {
            if (animation == null) {
                named.remove(id);
            } else {
                named.put(id, animation);
            }
        }
    }
}
