package com.selradex.immersivesmithing.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.renderer.RenderUtil;
import com.selradex.immersivesmithing.client.screen.MakersMarkScreen;
import com.selradex.immersivesmithing.guide.GuideData;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.network.packet.OpenMakersMarkPacket;
import com.selradex.immersivesmithing.network.packet.SignWorkPacket;
import com.selradex.immersivesmithing.registry.ModItems;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

import vazkii.patchouli.api.PatchouliAPI;

class ClientJobsTest {
    @Test
    void makersMarkSendsTheTypedEngraving() {
        Host.boot();
        List<Object> sent = new ArrayList<>();
        SimpleChannel.addSendListener(s -> sent.add(s.message()));
        ItemStack piece = new ItemStack(ModItems.hammer(SmithingTier.IRON));
        ClientPacketHandler.openMakersMark(new OpenMakersMarkPacket(3, piece));
        MakersMarkScreen screen = assertInstanceOf(MakersMarkScreen.class, Minecraft.m_91087_().f_91080_);
        List<EditBox> boxes = screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        // The title plus the configured number of inscription lines (4 by default).
        assertEquals(5, boxes.size());
        boxes.get(0).m_94144_("Oathkeeper");
        boxes.get(1).m_94144_("For the keep");
        screen.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast).findFirst().orElseThrow().m_5691_();
        SignWorkPacket sign = (SignWorkPacket) sent.stream().filter(SignWorkPacket.class::isInstance).findFirst().orElseThrow();
        assertEquals(3, sign.slot());
        assertEquals("Oathkeeper", sign.title());
        assertEquals("For the keep", sign.inscription().get(0));
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void openingTheGuideGoesToTheChaptersEntry() {
        ClientHooks.openGuide(2);
        PatchouliAPI.Opened opened = PatchouliAPI.get().opened().get(PatchouliAPI.get().opened().size() - 1);
        assertEquals(GuideData.BOOK, opened.book());
        assertEquals(ImmersiveSmithing.id("forge/smiths_forge"), opened.entry());
        // Past the last chapter opens the last; zero opens the whole book.
        assertEquals(ImmersiveSmithing.id("forge/heating_the_billet"), GuideData.entry(99));
        ClientHooks.openGuide(0);
        assertNull(PatchouliAPI.get().opened().get(PatchouliAPI.get().opened().size() - 1).entry());
    }

    @Test
    void hammerStrikeTakesOverTheSwingingArm() {
        Host host = Host.boot();
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.hammer(SmithingTier.IRON)));
        assertFalse(HammerClientExtensions.isHammering(host.player, 0F));
        assertTrue(HammerClientExtensions.isHammering(host.player, 0.5F));
        assertFalse(TongsClientExtensions.isStabbing(host.player, 0.5F));
        HumanoidModel<?> model = new HumanoidModel<>(new ModelPart());
        HammerClientExtensions.applyStrike(model, host.player, 0.01F);
        float raised = model.f_102811_.f_104203_;
        HammerClientExtensions.applyStrike(model, host.player, 1F);
        // The arm comes down from overhead onto the work.
        assertTrue(raised < -2.5F && model.f_102811_.f_104203_ > -1F, raised + " " + model.f_102811_.f_104203_);
    }

    @Test
    void glowLightAndColourMixing() {
        assertEquals(0x808080, RenderUtil.mixColor(0x000000, 0xFFFFFF, 0.5F));
        assertEquals(0xFF0000, RenderUtil.mixColor(0xFF0000, 0x0000FF, 0F));
        // Block light 3 raised to 12; sky light 15 kept.
        assertEquals(12 << 4 | 15 << 20, RenderUtil.atLeastBlockLight(3 << 4 | 15 << 20, 12));
        assertEquals(14 << 4, RenderUtil.atLeastBlockLight(14 << 4, 6));
    }
}
