package com.selradex.immersivesmithing.client;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.config.ServerConfigSource;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;

/**
 * Client-side half of the server configuration sync.
 *
 * <p>Synced values are applied with {@code setConfig} only when the client is
 * connected to a <em>remote</em> server; with an integrated server the local
 * configuration is left untouched.
 */
public final class ClientConfigSync {

    /**
     * Decodes the TOML bytes sent by the server and hands the result to
     * {@link ServerConfig#SPEC}.
     *
     * @param tomlBytes the on-wire form of the server config file
     */
    public static void apply(final byte[] tomlBytes) {
        // This early return is the integrated-server case from the class comment, so the local
        // configuration is never replaced.
        if (Minecraft.m_91087_().m_91090_()) {
            return;
        }
        // If decoding throws, setConfig is never reached, so the previously applied values stay in
        // force and the error is only logged.
        try {
            ServerConfig.SPEC.setConfig(ServerConfigSource.decode(tomlBytes));
        } catch (final RuntimeException e) {
            ImmersiveSmithing.LOGGER.error("Could not apply the server's Immersive Smithing configuration", e);
        }
    }

    /**
     * Drop the cached values when the client disconnects from a remote server.
     * The integrated-server disconnect needs nothing, because {@code setConfig}
     * is never called in that case.
     */
    public static void onLoggingOut(final ClientPlayerNetworkEvent.LoggingOut event) {
        final Connection connection = event.getConnection();
        // With no connection on the event, whether the session was remote is taken from the client
        // instead.
        final boolean remote = connection != null
                ? !connection.m_129531_()
                : !Minecraft.m_91087_().m_91090_();
        if (remote) {
            // Clearing the synced values keeps them from carrying over into the next session.
            ServerConfig.SPEC.setConfig(null);
        }
    }

    private ClientConfigSync() {
    }
}
