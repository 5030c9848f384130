// Stand-in for playerAnimator's PlayerAnimationRegistry: loaded animations by id.
// Nothing is read on its own; a host loads the JSON files it has with load(...) or register(...).
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new ConcurrentHashMap<>();

    private PlayerAnimationRegistry() {
    }

    @Nullable
    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        // Every id gives null in this stub, as no method shown adds to the map, while
        // playerAnimator fills it from resource packs as they load.
        return ANIMATIONS.get(id);
    }
}
