package com.selradex.immersivesmithing.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.minigame.SessionManager;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.CastIngotsPacket;
import com.selradex.immersivesmithing.network.packet.CastResultPacket;
import com.selradex.immersivesmithing.network.packet.CloseSessionPacket;
import com.selradex.immersivesmithing.network.packet.OpenForgeScreenPacket;
import com.selradex.immersivesmithing.network.packet.SelectForgeRecipePacket;
import com.selradex.immersivesmithing.network.packet.CancelSessionPacket;
import com.selradex.immersivesmithing.network.packet.StationNoticePacket;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModParticles;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.registry.ModSounds;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import host.Host;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The forge, anvil and trough jobs, each started where the game would: a block's use, a packet, server ticks. */
class ForgeFlowTest {
    static final ResourceLocation IRON = new ResourceLocation("minecraft", "iron");
    static final ResourceLocation BLADE = new ResourceLocation("test", "iron_blade");
    static final Vec3 BASIN = new Vec3(0.5, 0.7, 0.7), FUEL = new Vec3(0.5, 0.1, 0.1), BOOK = new Vec3(0.1, 0.7, 0.3),
            TRAY = new Vec3(0.5, 0.7, 0.3), BELLOWS = new Vec3(0.9, 0.3, 0.2), TOP = new Vec3(0.5, 1.0, 0.5);
    static Host host;
    static ServerLevel level;
    static ServerPlayer smith;
    static int next;
    BlockPos pos;

    @BeforeAll
    static void boot() {
        host = Host.boot();
        // The start does not register these yet: post their registry events on a bus of their own.
        if (!ModItems.SMITHS_FORGE.isPresent()) {
            EventBus bus = new EventBus();
            ModItems.register(bus);
            ModBlockEntities.register(bus);
            ModSounds.register(bus);
            ModParticles.register(bus);
            if (!ModRecipeTypes.SMITHING.isPresent()) ModRecipeTypes.register(bus);
            ForgeRegistries.postRegisterEvents(bus);
        }
        PreparableReloadListener.reloadAll(new ClasspathResourceManager("data"),
                List.of(new MaterialRegistry.Loader(ICondition.IContext.EMPTY), host.server.m_129889_()));
        host.server.m_129894_().add(new SmithingRecipe(BLADE, IRON, 18, List.of(), new ItemStack(Items.f_42383_),
                new ResourceLocation("immersive_smithing", "sword"), null, false, null));
        SmithingData.markDirty();
        level = host.server.m_129783_();
        smith = host.player;
    }

    @BeforeEach
    void station() {
        pos = new BlockPos(next, 64, 0);
        next += 4;
        smith.m_6034_(pos.m_123341_() + 0.5, 64, -1.5);
        smith.m_20260_(false);
        ModNetwork.CHANNEL.clearSent();
    }

    static Block block(net.minecraftforge.registries.RegistryObject<Block> b) {
        return b.get();
    }

    static void use(ServerPlayer player, BlockPos at, Vec3 local, ItemStack held) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        level.m_8055_(at).m_60664_(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82528_(at).m_82549_(local), Direction.UP, at, false));
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) host.server.tick();
    }

    static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        return ModNetwork.CHANNEL.sentTo(player).stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    static String notices() {
        return sent(smith, StationNoticePacket.class).stream().map(n -> n.message().toString()).collect(Collectors.joining("|"));
    }

    SmithsForgeBlockEntity litForge(int ingots) {
        level.m_46597_(pos, block(ModItems.SMITHS_FORGE_BLOCK).m_49966_());
        use(smith, pos, FUEL, new ItemStack(Items.f_42448_));
        use(smith, pos, BASIN, new ItemStack(Items.f_42416_, ingots));
        tick(20 * ingots);
        return (SmithsForgeBlockEntity) level.m_7702_(pos);
    }

    @Test
    void ironMeltsAndGoldIsRefused() {
        SmithsForgeBlockEntity forge = litForge(2);
        assertEquals(18, forge.moltenUnits());
        assertTrue(forge.fireOn() && forge.m_58900_().m_61143_(com.selradex.immersivesmithing.block.SmithsForgeBlock.READY));
        use(smith, pos, BASIN, new ItemStack(Items.f_42417_));
        assertEquals(1, smith.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        assertTrue(notices().contains("result.wrong_family"), notices());
    }

    @Test
    void bookOpensPinsAndCancels() {
        litForge(2);
        use(smith, pos, BOOK, ItemStack.f_41583_);
        OpenForgeScreenPacket open = sent(smith, OpenForgeScreenPacket.class).get(0);
        OpenForgeScreenPacket.Entry entry = open.entries().stream().filter(e -> e.recipeId().equals(BLADE)).findFirst().orElseThrow();
        assertTrue(entry.selectable());
        SmithsForgeBlockEntity forge = (SmithsForgeBlockEntity) level.m_7702_(pos);
        assertTrue(forge.isLocked());
        ModNetwork.CHANNEL.sendToServer(new SelectForgeRecipePacket(open.sessionId(), BLADE));
        assertEquals(BLADE, forge.plan());
        assertFalse(forge.isLocked());
        assertTrue(sent(smith, CloseSessionPacket.class).stream().anyMatch(c -> c.sessionId() == open.sessionId()));
        // Closing a second book without a choice ends its session and frees the forge.
        use(smith, pos, BOOK, ItemStack.f_41583_);
        int second = sent(smith, OpenForgeScreenPacket.class).get(1).sessionId();
        ModNetwork.CHANNEL.sendToServer(new CancelSessionPacket(second));
        assertTrue(SessionManager.all().isEmpty());
        assertFalse(forge.isLocked());
    }

    @Test
    void castingAnswersWithTheMoltenCount() {
        litForge(3);
        use(smith, pos, BOOK, ItemStack.f_41583_);
        int session = sent(smith, OpenForgeScreenPacket.class).get(0).sessionId();
        ResourceLocation ingot = new ResourceLocation("minecraft", "iron_ingot");
        ModNetwork.CHANNEL.sendToServer(new CastIngotsPacket(session, 1, ingot, 1));
        ModNetwork.CHANNEL.sendToServer(new CastIngotsPacket(session, 2, ingot, 5));
        List<CastResultPacket> replies = sent(smith, CastResultPacket.class);
        assertEquals(18, replies.get(0).moltenUnits());
        assertEquals(Items.f_42416_, replies.get(0).cast().m_41720_());
        assertTrue(replies.get(1).cast().m_41619_());
        assertTrue(replies.get(1).message().toString().contains("cast_not_enough"));
        assertEquals(18, ((SmithsForgeBlockEntity) level.m_7702_(pos)).moltenUnits());
    }

    /** Commits the plan, pumps and turns until the billet is drawable, and draws it into the tongs. */
    ItemStack drawBillet() {
        SmithsForgeBlockEntity forge = litForge(2);
        forge.setPlan(BLADE);
        ItemStack tongs = new ItemStack(ModItems.tongs(SmithingTier.IRON));
        use(smith, pos, TRAY, tongs);
        assertNotNull(forge.job(), notices());
        int start = forge.job().heat[0];
        for (int i = 0; i < 200 && !forge.job().drawable(); i++) {
            use(smith, pos, BELLOWS, tongs);
            tick(12);
        }
        assertTrue(forge.job().heat[0] > start);
        use(smith, pos, TRAY, tongs);
        return smith.m_21120_(InteractionHand.MAIN_HAND);
    }

    @Test
    void committedBilletHeatsAndIsDrawn() {
        ItemStack tongs = drawBillet();
        WorkpieceData piece = WorkpieceCodec.getHeld(tongs).orElseThrow();
        assertEquals(WorkStage.BILLET, piece.stage());
        assertTrue(piece.process().heatPrep >= 0);
        assertEquals(0, ((SmithsForgeBlockEntity) level.m_7702_(pos)).moltenUnits());
        assertTrue(smith.m_8960_().m_135996_(host.server.m_129889_().m_136041_(
                new ResourceLocation("immersive_smithing", "into_shape"))).m_8193_());
    }

    @Test
    void shapedPieceIsQuenchedAndCompleted() {
        ItemStack tongs = drawBillet();
        WorkpieceData piece = WorkpieceCodec.getHeld(tongs).orElseThrow();
        ProcessState shaped = piece.process().copy();
        for (int i = 0; i < shaped.work.length; i++) shaped.work[i] = shaped.required(i);
        shaped.stage = WorkStage.SHAPED;
        java.util.Arrays.fill(shaped.heat, 6500);
        WorkpieceCodec.setHeld(tongs, piece.withProcess(shaped));
        BlockPos at = new BlockPos(pos.m_123341_() + 2, 64, 0);
        level.m_46597_(at, block(ModItems.SMITHS_TROUGH_BLOCK).m_49966_());
        use(smith, at, TOP, new ItemStack(Items.f_42447_));
        SmithsTroughBlockEntity trough = (SmithsTroughBlockEntity) level.m_7702_(at);
        assertEquals(4, trough.quenchesLeft());
        use(smith, at, TOP, tongs);
        assertTrue(trough.occupied() && !WorkpieceCodec.isHolding(tongs));
        tick(SmithsTroughBlockEntity.LOWER_TICKS + trough.quenchDuration() + 1);
        assertEquals(3, trough.quenchesLeft());
        use(smith, at, TOP, tongs);
        ItemStack sword = smith.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42383_)).findFirst().orElseThrow();
        assertTrue(QualityData.get(sword).isPresent(), notices());
        assertFalse(trough.occupied());
    }

    @Test
    void anvilTakesThePieceAndLocksOthersOut() {
        ItemStack tongs = drawBillet();
        BlockPos at = new BlockPos(pos.m_123341_() + 1, 64, 0);
        level.m_46597_(at, block(ModItems.SMITHS_ANVIL_BLOCK).m_49966_());
        use(smith, at, TOP, tongs);
        SmithsAnvilBlockEntity anvil = (SmithsAnvilBlockEntity) level.m_7702_(at);
        assertNotNull(anvil.workpiece());
        ServerPlayer other = new ServerPlayer(host.server, level, "Other");
        host.server.m_6846_().m_11261_(new Connection(true), other);
        other.m_6034_(at.m_123341_() + 0.5, 64, -1.5);
        use(other, at, TOP, ItemStack.f_41583_);
        assertTrue(sent(other, StationNoticePacket.class).stream().anyMatch(n -> n.message().toString().contains("station_in_use")));
        tick(5);
        int[] heat = anvil.currentHeat();
        tick(40);
        assertTrue(anvil.currentHeat()[1] < heat[1]);
    }

    @Test
    void heldPieceCoolsAndTongsPickItUp() {
        ItemStack tongs = drawBillet();
        ItemStack loose = new ItemStack(ModItems.HOT_WORKPIECE.get());
        WorkpieceCodec.setHeld(loose, WorkpieceCodec.getHeld(tongs).orElseThrow());
        WorkpieceCodec.clearHeld(tongs);
        int before = WorkpieceCodec.getHeld(loose).orElseThrow().process().heat[1];
        while (level.m_46467_() % 10 != 0) tick(1);
        loose.m_41720_().m_6883_(loose, level, smith, 0, false);
        assertTrue(WorkpieceCodec.getHeld(loose).orElseThrow().process().heat[1] < before);
        smith.m_150109_().m_36054_(loose);
        tongs.m_41720_().m_7203_(level, smith, InteractionHand.MAIN_HAND);
        assertTrue(WorkpieceCodec.getHeld(tongs).isPresent());
    }
}
