/*
 * Registers the mod's single Forge network channel and every packet type on it. Each packet is
 * given an id, an encoder, a decoder and a handler. Server-to-client packets are handled on the
 * main thread, and client-to-server packets are handled on the network thread. Peers must report
 * the identical version string to connect. Client-bound sends made through toServer are counted
 * for later reading.
 */
package com.selradex.immersivesmithing.network;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.network.packet.CancelSessionPacket;
import com.selradex.immersivesmithing.network.packet.CastIngotsPacket;
import com.selradex.immersivesmithing.network.packet.CastResultPacket;
import com.selradex.immersivesmithing.network.packet.CloseSessionPacket;
import com.selradex.immersivesmithing.network.packet.ConfigSyncPacket;
import com.selradex.immersivesmithing.network.packet.FocusPacket;
import com.selradex.immersivesmithing.network.packet.GrindstonePreviewPacket;
import com.selradex.immersivesmithing.network.packet.KnowledgePacket;
import com.selradex.immersivesmithing.network.packet.OpenForgeScreenPacket;
import com.selradex.immersivesmithing.network.packet.OpenMakersMarkPacket;
import com.selradex.immersivesmithing.network.packet.SelectForgeRecipePacket;
import com.selradex.immersivesmithing.network.packet.SignWorkPacket;
import com.selradex.immersivesmithing.network.packet.SmithPosePacket;
import com.selradex.immersivesmithing.network.packet.StationEffectPacket;
import com.selradex.immersivesmithing.network.packet.StationNoticePacket;
import com.selradex.immersivesmithing.network.packet.WorkActionPacket;
import com.selradex.immersivesmithing.network.packet.WorkEventPacket;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Channel registry. Packet ids are assigned in registration order, so new
 * packets append to the end of the list.
 *
 * <p>Wire compatibility is exact-match: only a peer with the same
 * {@link #VERSION} is accepted.
 */
public final class ModNetwork {
    /**
     * Both the client and server acceptance predicates compare against this exact string, so peers
     * of any other protocol version are refused.
     */
    public static final String VERSION = "9";

    /**
     * The same accepts method is passed as both the client and the server predicate, so the rule
     * is symmetric in both directions.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ImmersiveSmithing.id("main"),
            () -> VERSION,
            ModNetwork::accepts,
            ModNetwork::accepts
    );

    /**
     * Atomic so increments from different threads are not lost; like any int it would wrap to a
     * negative value past Integer.MAX_VALUE.
     */
    private static final AtomicInteger CLIENT_SENT = new AtomicInteger();

    /** Sends a client->server packet and counts it. */
    public static void toServer(Object packet) {
        // The count is taken before sending, so a send that throws is still counted; packets sent
        // through CHANNEL directly are not counted.
        CLIENT_SENT.incrementAndGet();
        CHANNEL.sendToServer(packet);
    }

    /** Number of packets this client has sent through {@link #toServer}. */
    public static int clientSent() {
        return CLIENT_SENT.get();
    }

    /**
     * Plain string equality: "9" is accepted, while "8", "9.0" or any other string is rejected.
     */
    public static boolean accepts(String version) {
        return VERSION.equals(version);
    }

    public static void register() {
        // Ids come from the order of the calls below, starting at 0 for OpenForgeScreenPacket and
        // ending at 16 for WorkActionPacket; inserting a packet in the middle shifts every later
        // id, so both sides must run the same sequence.
        int id = 0;
        // The first twelve registrations, ids 0 to 11, are PLAY_TO_CLIENT and use
        // consumerMainThread, so their handlers already run on the client's main thread.
        CHANNEL.messageBuilder(OpenForgeScreenPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenForgeScreenPacket::encode)
                .decoder(OpenForgeScreenPacket::decode)
                .consumerMainThread(OpenForgeScreenPacket::handle)
                .add();
        CHANNEL.messageBuilder(CloseSessionPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CloseSessionPacket::encode)
                .decoder(CloseSessionPacket::decode)
                .consumerMainThread(CloseSessionPacket::handle)
                .add();
        CHANNEL.messageBuilder(StationEffectPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StationEffectPacket::encode)
                .decoder(StationEffectPacket::decode)
                .consumerMainThread(StationEffectPacket::handle)
                .add();
        CHANNEL.messageBuilder(OpenMakersMarkPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenMakersMarkPacket::encode)
                .decoder(OpenMakersMarkPacket::decode)
                .consumerMainThread(OpenMakersMarkPacket::handle)
                .add();
        CHANNEL.messageBuilder(StationNoticePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StationNoticePacket::encode)
                .decoder(StationNoticePacket::decode)
                .consumerMainThread(StationNoticePacket::handle)
                .add();
        CHANNEL.messageBuilder(GrindstonePreviewPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GrindstonePreviewPacket::encode)
                .decoder(GrindstonePreviewPacket::decode)
                .consumerMainThread(GrindstonePreviewPacket::handle)
                .add();
        CHANNEL.messageBuilder(ConfigSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ConfigSyncPacket::encode)
                .decoder(ConfigSyncPacket::decode)
                .consumerMainThread(ConfigSyncPacket::handle)
                .add();
        CHANNEL.messageBuilder(CastResultPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CastResultPacket::encode)
                .decoder(CastResultPacket::decode)
                .consumerMainThread(CastResultPacket::handle)
                .add();
        CHANNEL.messageBuilder(WorkEventPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(WorkEventPacket::encode)
                .decoder(WorkEventPacket::decode)
                .consumerMainThread(WorkEventPacket::handle)
                .add();
        CHANNEL.messageBuilder(SmithPosePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SmithPosePacket::encode)
                .decoder(SmithPosePacket::decode)
                .consumerMainThread(SmithPosePacket::handle)
                .add();
        CHANNEL.messageBuilder(KnowledgePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(KnowledgePacket::encode)
                .decoder(KnowledgePacket::decode)
                .consumerMainThread(KnowledgePacket::handle)
                .add();
        CHANNEL.messageBuilder(FocusPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(FocusPacket::encode)
                .decoder(FocusPacket::decode)
                .consumerMainThread(FocusPacket::handle)
                .add();
        // From here on, ids 12 to 16 are PLAY_TO_SERVER and use consumerNetworkThread, so each
        // handler is called on the network thread, not the server thread.
        CHANNEL.messageBuilder(SelectForgeRecipePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SelectForgeRecipePacket::encode)
                .decoder(SelectForgeRecipePacket::decode)
                .consumerNetworkThread(SelectForgeRecipePacket::handle)
                .add();
        CHANNEL.messageBuilder(CancelSessionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CancelSessionPacket::encode)
                .decoder(CancelSessionPacket::decode)
                .consumerNetworkThread(CancelSessionPacket::handle)
                .add();
        CHANNEL.messageBuilder(SignWorkPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SignWorkPacket::encode)
                .decoder(SignWorkPacket::decode)
                .consumerNetworkThread(SignWorkPacket::handle)
                .add();
        CHANNEL.messageBuilder(CastIngotsPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CastIngotsPacket::encode)
                .decoder(CastIngotsPacket::decode)
                .consumerNetworkThread(CastIngotsPacket::handle)
                .add();
        CHANNEL.messageBuilder(WorkActionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(WorkActionPacket::encode)
                .decoder(WorkActionPacket::decode)
                .consumerNetworkThread(WorkActionPacket::handle)
                .add();
    }

    /**
     * Only static members are exposed, so the constructor is private and the class is never
     * instantiated.
     */
    private ModNetwork() {
    }
}
