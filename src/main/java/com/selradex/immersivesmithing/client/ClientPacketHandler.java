/*
 * Handles server packets on the client by passing each one to the screen, notice, effect,
 * presentation, focus or knowledge code it concerns. Session-bound packets act only when the open
 * pattern book screen carries the same session id, so packets for any other session are ignored.
 * Screens opened by packets go through show, which stacks them over a focused station screen
 * instead of replacing it.
 */
package com.selradex.immersivesmithing.client;

import com.selradex.immersivesmithing.client.guide.KnowledgeView;
import com.selradex.immersivesmithing.client.presentation.SmithingPresentation;
import com.selradex.immersivesmithing.client.screen.MakersMarkScreen;
import com.selradex.immersivesmithing.client.screen.PatternBookScreen;
import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.network.packet.CastResultPacket;
import com.selradex.immersivesmithing.network.packet.CloseSessionPacket;
import com.selradex.immersivesmithing.network.packet.FocusPacket;
import com.selradex.immersivesmithing.network.packet.KnowledgePacket;
import com.selradex.immersivesmithing.network.packet.OpenForgeScreenPacket;
import com.selradex.immersivesmithing.network.packet.OpenMakersMarkPacket;
import com.selradex.immersivesmithing.network.packet.SmithPosePacket;
import com.selradex.immersivesmithing.network.packet.StationEffectPacket;
import com.selradex.immersivesmithing.network.packet.StationNoticePacket;
import com.selradex.immersivesmithing.network.packet.WorkEventPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Client-side handling of packets sent by the server. */
public final class ClientPacketHandler {

    public static void openForge(OpenForgeScreenPacket packet) {
        show(new PatternBookScreen(packet));
    }

    /**
     * A result is dropped when no pattern book is open or its session id differs from the
     * packet's.
     */
    public static void castResult(CastResultPacket packet) {
        if (Minecraft.m_91087_().f_91080_ instanceof PatternBookScreen screen
                && screen.sessionId() == packet.sessionId()) {
            screen.onCastResult(packet);
        }
    }

    public static void closeSession(CloseSessionPacket packet) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91080_ instanceof PatternBookScreen screen
                && screen.sessionId() == packet.sessionId()) {
            screen.closeByServer();
        }
        // The notice appears even when no matching screen was open, but only with a player present
        // and a non-empty reason, so closes without a reason stay silent.
        if (client.f_91074_ != null && !packet.reason().getString().isEmpty()) {
            StationNotices.show(packet.reason(), true);
        }
    }

    public static void stationNotice(StationNoticePacket packet) {
        StationNotices.show(packet.message(), packet.failure());
    }

    public static void openMakersMark(OpenMakersMarkPacket packet) {
        Minecraft client = Minecraft.m_91087_();
        // Opens only when no screen is open, a maker's mark screen is open, or a station screen is
        // showing, so no other open screen gets replaced.
        if (client.f_91080_ == null || client.f_91080_ instanceof MakersMarkScreen
                || StationFocus.isStationScreen(client.f_91080_)) {
            show(new MakersMarkScreen(packet.slot(), packet.piece()));
        }
    }

    public static void stationEffect(StationEffectPacket packet) {
        ClientEffects.spawn(packet.pos(), packet.type(), packet.strength());
    }

    public static void workEvent(WorkEventPacket packet) {
        SmithingPresentation.onWorkEvent(packet);
    }

    public static void smithPose(SmithPosePacket packet) {
        SmithingPresentation.onSmithPose(packet);
    }

    public static void focus(FocusPacket packet) {
        StationFocus.answer(packet.open(), packet.pos());
    }

    public static void knowledge(KnowledgePacket packet) {
        KnowledgeView.install(packet);
    }

    private static void show(Screen screen) {
        Minecraft client = Minecraft.m_91087_();
        // While station focus is active and a station screen is showing, the new screen is pushed
        // as a layer above it and the station screen stays underneath. Otherwise it is passed to
        // m_91152_ instead.
        if (StationFocus.active() && StationFocus.isStationScreen(client.f_91080_)) {
            client.pushGuiLayer(screen);
        } else {
            client.m_91152_(screen);
        }
    }

    private ClientPacketHandler() {
    }
}
