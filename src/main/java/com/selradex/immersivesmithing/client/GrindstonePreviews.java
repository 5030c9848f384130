package com.selradex.immersivesmithing.client;

import com.selradex.immersivesmithing.quality.GrindstonePreview;

import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client cache of the server's latest grindstone preview.
 *
 * <p>The cache is stamped with the receipt time, and {@link #current} only returns it for a short
 * window (1.5 s). Past that, callers get nothing rather than figures that may describe a different
 * state.
 */
@Mod.EventBusSubscriber(modid = "immersive_smithing", value = Dist.CLIENT)
public final class GrindstonePreviews {

    private static GrindstonePreview latest;

    // When `latest` arrived.
    private static long receivedMs;

    /**
     * Each new preview replaces the previous one and restarts the 1.5 s window.
     */
    public static void receive(GrindstonePreview preview) {
        latest = preview;
        receivedMs = Util.m_137550_();
    }

    /**
     * The current preview while it is still fresh and matches the given dimension, position and held
     * stack; otherwise none at all.
     */
    public static Optional<GrindstonePreview> current(Level level, BlockPos pos, ItemStack held) {
        // A preview counts as fresh up to and including 1500 ms after receipt; it also has to
        // match the level's dimension key, the block position and the held stack.
        if (latest != null && (Util.m_137550_() - receivedMs) <= 1500L
                && latest.matches(level.m_46472_().m_135782_(), pos, held)) {
            return Optional.of(latest);
        }
        return Optional.empty();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing only the preview is enough, since current() checks for null before it reads the
        // timestamp.
        latest = null;
    }

    private GrindstonePreviews() {}
}
