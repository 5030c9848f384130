/*
 * Drives the smithing stations end to end on a booted Host server. A test places blocks, uses them
 * with a held stack at a chosen spot on the block, sends client packets through ModNetwork.CHANNEL
 * and runs server ticks, then checks block entities, the smith's inventory and the packets the
 * server sent back. host, level, smith and the two recipes are set up once in boot. station()
 * gives every test a fresh position and clears the inventory and recorded packets, so sent() and
 * notices() only see the current test's traffic. The helpers build on one another: litForge fuels
 * and melts ingots, drawBillet commits a plan and heats a billet into tongs, and shape works that
 * billet to SHAPED on an anvil.
 */
package com.selradex.immersivesmithing.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivesmithing.api.event.ItemSmithedEvent;
import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.minigame.SessionManager;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.CancelSessionPacket;
import com.selradex.immersivesmithing.network.packet.CastIngotsPacket;
import com.selradex.immersivesmithing.network.packet.CastResultPacket;
import com.selradex.immersivesmithing.network.packet.CloseSessionPacket;
import com.selradex.immersivesmithing.network.packet.GrindstonePreviewPacket;
import com.selradex.immersivesmithing.network.packet.OpenForgeScreenPacket;
import com.selradex.immersivesmithing.network.packet.SelectForgeRecipePacket;
import com.selradex.immersivesmithing.network.packet.StationNoticePacket;
import com.selradex.immersivesmithing.network.packet.WorkActionPacket;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.quality.SmithingQuality;
import com.selradex.immersivesmithing.recipe.AuxiliaryIngredient;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The stations' jobs and their refusals, each started where the game would: a block's use, a packet, server ticks. */
class ForgeFlowTest {
    /**
     * Family id for both test recipes; the finished fitted sword carries it as its
     * RecyclingFamily, and the gold ingots offered to the forge are refused with
     * result.wrong_family.
     */
    static final ResourceLocation IRON = new ResourceLocation("minecraft", "iron");
    /**
     * BLADE takes no extra ingredients; HILTED needs one grip ingredient, which is taken when its
     * job is committed and given back if the job is cancelled.
     */
    static final ResourceLocation BLADE = new ResourceLocation("test", "iron_blade"), HILTED = new ResourceLocation("test", "hilted");
    /**
     * Hit offsets within a block, added to its corner by use(); the station reacts to where the
     * hit lands, so BASIN takes metal, BOOK opens the recipe screen, TRAY commits or draws, and
     * REHEAT takes a piece back off the forge's rest.
     */
    static final Vec3 BASIN = new Vec3(0.5, 0.7, 0.7), FUEL = new Vec3(0.5, 0.1, 0.1), BOOK = new Vec3(0.1, 0.7, 0.3),
            TRAY = new Vec3(0.5, 0.7, 0.3), BELLOWS = new Vec3(0.9, 0.3, 0.2), TOP = new Vec3(0.5, 1.0, 0.5),
            REHEAT = new Vec3(0.5, 0.4, 0.1);
    static Host host;
    static ServerLevel level;
    static ServerPlayer smith;
    /**
     * next moves each test's station 4 blocks further along x; seq is the increasing sequence
     * number carried by every WorkActionPacket that act() sends.
     */
    static int next, seq;
    /**
     * Created on first use by stranger(BlockPos) and kept for later tests.
     */
    static ServerPlayer stranger;
    /**
     * This test's forge spot; put() places the other stations at x offsets of 1 or 2 from it,
     * inside the 4-block stride.
     */
    BlockPos pos;

    @BeforeAll
    static void boot() {
        host = Host.boot();
        List<AuxiliaryIngredient> grip = List.of(new AuxiliaryIngredient(Ingredient.m_43929_(Items.f_42398_), 1, false));
        for (ResourceLocation id : List.of(BLADE, HILTED)) {
            // Both use IRON, 18 units and the immersive_smithing:sword pattern, which resolves to
            // the straight_blade process profile; two ingots melt to 18, so drawing a billet after
            // litForge(2) empties the basin.
            host.server.m_129894_().add(new SmithingRecipe(id, IRON, 18, id == BLADE ? List.of() : grip,
                    new ItemStack(Items.f_42383_), new ResourceLocation("immersive_smithing", "sword"), null, false, null));
        }
        // Marked after the recipes are added and before any station reads them.
        SmithingData.markDirty();
        level = host.server.m_129783_();
        smith = host.player;
    }

    @BeforeEach
    void station() {
        // Because next advances by 4, stations left in the world by earlier tests never overlap
        // this one.
        pos = new BlockPos(next, 64, 0);
        next += 4;
        // Stands the smith at the block's centre in x and 1.5 blocks in front along z; the lease
        // test moves the smith to z -12 to be too far.
        smith.m_6034_(pos.m_123341_() + 0.5, 64, -1.5);
        smith.m_20260_(false);
        // Empties the inventory so count() and the inventory searches only see what this test
        // created.
        smith.m_150109_().m_6211_();
        // Drops the packets recorded during earlier tests.
        ModNetwork.CHANNEL.clearSent();
    }

    BlockPos put(RegistryObject<Block> b, int dx) {
        // Places b's default state dx blocks along x from pos and returns that position.
        BlockPos at = pos.m_7918_(dx, 0, 0);
        level.m_46597_(at, b.get().m_49966_());
        return at;
    }

    /** A second player, logged in once, standing by the station. */
    static ServerPlayer stranger(BlockPos at) {
        // Joined to the server only on the first call; every call then moves it to stand in front
        // of at, as station() does for smith.
        if (stranger == null) {
            stranger = new ServerPlayer(host.server, level, "Other");
            host.server.m_6846_().m_11261_(new Connection(true), stranger);
        }
        stranger.m_6034_(at.m_123341_() + 0.5, 64, -1.5);
        return stranger;
    }

    /** The client's work action at a station, sent once an iron hammer has recovered (flag 1: heavy). */
    static void act(BlockPos at, WorkAction action, float u, int flags) {
        // Waits 18 ticks before a heavy blow and 12 before a light one, so every action finds the
        // hammer recovered; with heavy blows, strike() can spend up to 10 × 18 = 180 ticks on one
        // operation.
        tick((flags & 1) != 0 ? 18 : 12);
        // The station instance id comes from SmithingActionService for the block entity at at; -1
        // and 0F are sent unchanged on every action.
        ModNetwork.CHANNEL.sendToServer(new WorkActionPacket(at, SmithingActionService.instanceOf(level.m_7702_(at)),
                action, ++seq, -1, u, 0F, flags));
    }

    static int count(Item item) {
        // Sums the sizes of every matching stack in the smith's inventory list, so split stacks
        // count together.
        return smith.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    static boolean awarded(String id) {
        // Reads the smith's progress on the immersive_smithing entry with this id from the server
        // and reports whether it is done.
        return smith.m_8960_().m_135996_(host.server.m_129889_().m_136041_(new ResourceLocation("immersive_smithing", id))).m_8193_();
    }

    static void use(ServerPlayer player, BlockPos at, Vec3 local, ItemStack held) {
        // Tests keep the stack they pass in and read it afterwards, for example whether tongs now
        // hold a piece, so the station is expected to change that same stack.
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        // Calls the block state's use as a player click would, with the hit at the block corner
        // plus local on the upward face.
        level.m_8055_(at).m_60664_(level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82528_(at).m_82549_(local), Direction.UP, at, false));
    }

    static void tick(int n) {
        // Whole server ticks, so block entity ticking, the cooling of held and dropped pieces, and
        // lease timeouts all advance together.
        for (int i = 0; i < n; i++) host.server.tick();
    }

    static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        // Packets of the given type sent to this player since station() cleared them, in send
        // order; tests index them, for example get(1) for the second screen opened.
        return ModNetwork.CHANNEL.sentTo(player).stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    static String notices() {
        // All notices to smith joined with |, so a test can look for a message key anywhere in its
        // traffic and print every notice when an assertion fails.
        return sent(smith, StationNoticePacket.class).stream().map(n -> n.message().toString()).collect(Collectors.joining("|"));
    }

    SmithsForgeBlockEntity litForge(int ingots) {
        // Fuel first, then ingots in the basin, then 20 ticks per ingot to melt them: litForge(2)
        // runs 40 ticks and leaves 18 molten units, 9 per ingot.
        put(ModItems.SMITHS_FORGE_BLOCK, 0);
        use(smith, pos, FUEL, new ItemStack(Items.f_42448_));
        use(smith, pos, BASIN, new ItemStack(Items.f_42416_, ingots));
        tick(20 * ingots);
        return (SmithsForgeBlockEntity) level.m_7702_(pos);
    }

    @Test
    void ironMeltsAndGoldIsRefused() {
        SmithsForgeBlockEntity forge = litForge(2);
        assertEquals(18, forge.moltenUnits());
        // The lit fire also shows on the block as the READY state property.
        assertTrue(forge.fireOn() && forge.m_58900_().m_61143_(com.selradex.immersivesmithing.block.SmithsForgeBlock.READY));
        // The refused stack of 1 stays in the hand, and the forge answers with
        // result.wrong_family.
        use(smith, pos, BASIN, new ItemStack(Items.f_42417_));
        assertEquals(1, smith.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        assertTrue(notices().contains("result.wrong_family"), notices());
    }

    @Test
    void nuggetsFillTheBasinInWholeStacksThatSurviveASave() {
        put(ModItems.SMITHS_FORGE_BLOCK, 0);
        // Three uses offer 192 nuggets but the deposits total 144: the basin keeps whole stacks of
        // 64 and takes only 16 from the third offer.
        for (int i = 0; i < 3; i++) use(smith, pos, BASIN, new ItemStack(Items.f_42749_, 64));
        SmithsForgeBlockEntity forge = (SmithsForgeBlockEntity) level.m_7702_(pos);
        // Loads the forge from its own saved tag, so the deposits checked below are the ones read
        // back from NBT.
        forge.m_142466_(forge.m_187482_());
        assertEquals(List.of(64, 64, 16), forge.deposits().stream().map(d -> d.stack().m_41613_()).toList());
    }

    @Test
    void bookOpensPinsAndCancels() {
        litForge(2);
        // An empty-hand use at the book opens the recipe screen as a session and locks the forge
        // until that session ends.
        use(smith, pos, BOOK, ItemStack.f_41583_);
        OpenForgeScreenPacket open = sent(smith, OpenForgeScreenPacket.class).get(0);
        OpenForgeScreenPacket.Entry entry = open.entries().stream().filter(e -> e.recipeId().equals(BLADE)).findFirst().orElseThrow();
        // The 18 units from litForge(2) cover BLADE's 18, and BLADE needs no extra ingredients, so
        // its entry is selectable.
        assertTrue(entry.selectable());
        SmithsForgeBlockEntity forge = (SmithsForgeBlockEntity) level.m_7702_(pos);
        assertTrue(forge.isLocked());
        // The packet is handled as soon as it is sent, so the plan and lock can be checked without
        // ticks; choosing a recipe also closes the session.
        ModNetwork.CHANNEL.sendToServer(new SelectForgeRecipePacket(open.sessionId(), BLADE));
        assertEquals(BLADE, forge.plan());
        assertFalse(forge.isLocked());
        assertTrue(sent(smith, CloseSessionPacket.class).stream().anyMatch(c -> c.sessionId() == open.sessionId()));
        // Closing a second book without a choice ends its session and frees the forge.
        use(smith, pos, BOOK, ItemStack.f_41583_);
        int second = sent(smith, OpenForgeScreenPacket.class).get(1).sessionId();
        ModNetwork.CHANNEL.sendToServer(new CancelSessionPacket(second));
        // No sessions remain at all, so the first one was already ended by the selection.
        assertTrue(SessionManager.all().isEmpty());
        assertFalse(forge.isLocked());
    }

    @Test
    void castingAnswersWithTheMoltenCount() {
        // Three ingots give 27 units; casting one ingot at 9 units leaves 18, which the first
        // reply reports.
        litForge(3);
        use(smith, pos, BOOK, ItemStack.f_41583_);
        int session = sent(smith, OpenForgeScreenPacket.class).get(0).sessionId();
        ResourceLocation ingot = new ResourceLocation("minecraft", "iron_ingot");
        // Replies are read back in send order, so index 0 answers this first request.
        ModNetwork.CHANNEL.sendToServer(new CastIngotsPacket(session, 1, ingot, 1));
        // Five ingots need 45 units against the 18 left, so this request is refused with
        // cast_not_enough and nothing is poured.
        ModNetwork.CHANNEL.sendToServer(new CastIngotsPacket(session, 2, ingot, 5));
        // A count whose metal is past an int's range is short of metal too.
        ModNetwork.CHANNEL.sendToServer(new CastIngotsPacket(session, 3, ingot, 300_000_000));
        List<CastResultPacket> replies = sent(smith, CastResultPacket.class);
        assertEquals(18, replies.get(0).moltenUnits());
        assertEquals(Items.f_42416_, replies.get(0).cast().m_41720_());
        for (CastResultPacket refused : replies.subList(1, 3)) {
            assertTrue(refused.cast().m_41619_());
            assertTrue(refused.message().toString().contains("cast_not_enough"));
        }
        // Only the one cast ingot reaches the inventory, and the refusals leave the basin at 18.
        assertEquals(1, count(Items.f_42416_));
        assertEquals(18, ((SmithsForgeBlockEntity) level.m_7702_(pos)).moltenUnits());
    }

    /** Commits the plan, pumps and turns until the billet is drawable, and draws it into the tongs. */
    ItemStack drawBillet() {
        return drawBillet(BLADE);
    }

    ItemStack drawBillet(ResourceLocation recipe) {
        // Two ingots give exactly the 18 units both recipes need.
        SmithsForgeBlockEntity forge = litForge(2);
        forge.setPlan(recipe);
        ItemStack tongs = new ItemStack(ModItems.tongs(SmithingTier.IRON));
        // The first TRAY use with tongs commits the plan and starts the job; a null job means the
        // commit was refused, and the reason is in the notices.
        use(smith, pos, TRAY, tongs);
        assertNotNull(forge.job(), notices());
        int start = forge.job().heat[0];
        // Heated until even the coolest zone is in the optimal band, so it stays workable on the anvil.
        for (int i = 0; i < 200 && ThermalRules.coolest(forge.job().heat) < forge.job().thermal.optimalMin(); i++) {
            use(smith, pos, BELLOWS, tongs);
            tick(12);
        }
        assertTrue(forge.job().heat[0] > start);
        // The second TRAY use with tongs draws the billet, and the tongs in the main hand now hold
        // it.
        use(smith, pos, TRAY, tongs);
        return smith.m_21120_(InteractionHand.MAIN_HAND);
    }

    @Test
    void committedBilletHeatsAndIsDrawn() {
        ItemStack tongs = drawBillet();
        WorkpieceData piece = WorkpieceCodec.getHeld(tongs).orElseThrow();
        assertEquals(WorkStage.BILLET, piece.stage());
        // heatPrep is -1 when no preparation was recorded (see ScoreRulesTest), so 0 or above
        // shows that the forge stage recorded one.
        assertTrue(piece.process().heatPrep >= 0);
        // The billet took all 18 units.
        assertEquals(0, ((SmithsForgeBlockEntity) level.m_7702_(pos)).moltenUnits());
        assertTrue(awarded("into_shape"));
    }

    @Test
    void shapedPieceIsQuenchedAndCompleted() {
        ItemStack tongs = drawBillet();
        WorkpieceData piece = WorkpieceCodec.getHeld(tongs).orElseThrow();
        // Edits a copy of the drawn piece's process instead of going through the anvil: setting
        // work[i] to required(i) finishes every operation, and every heat zone is set to 6500.
        ProcessState shaped = piece.process().copy();
        for (int i = 0; i < shaped.work.length; i++) shaped.work[i] = shaped.required(i);
        shaped.stage = WorkStage.SHAPED;
        java.util.Arrays.fill(shaped.heat, 6500);
        // Writes the edited piece back into the same tongs.
        WorkpieceCodec.setHeld(tongs, piece.withProcess(shaped));
        BlockPos at = put(ModItems.SMITHS_TROUGH_BLOCK, 2);
        // Filling the trough with this item gives it 4 quenches, and each finished dip uses one.
        use(smith, at, TOP, new ItemStack(Items.f_42447_));
        SmithsTroughBlockEntity trough = (SmithsTroughBlockEntity) level.m_7702_(at);
        assertEquals(4, trough.quenchesLeft());
        // Loaded tongs lower the piece into the trough, leaving the trough occupied and the tongs
        // empty.
        use(smith, at, TOP, tongs);
        assertTrue(trough.occupied() && !WorkpieceCodec.isHolding(tongs));
        // Waits out the lowering, the quench itself and one more tick.
        tick(SmithsTroughBlockEntity.LOWER_TICKS + trough.quenchDuration() + 1);
        assertEquals(3, trough.quenchesLeft());
        // A BLADE piece has no sockets, so taking it out finishes it: the sword lands in the
        // inventory with quality data and the trough is freed.
        use(smith, at, TOP, tongs);
        ItemStack sword = smith.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42383_)).findFirst().orElseThrow();
        assertTrue(QualityData.get(sword).isPresent(), notices());
        assertFalse(trough.occupied());
    }

    @Test
    void anvilTakesThePieceAndLocksOthersOut() {
        ItemStack tongs = drawBillet();
        BlockPos at = put(ModItems.SMITHS_ANVIL_BLOCK, 1);
        // Loaded tongs used on an empty anvil leave the piece there and tie the anvil to smith.
        use(smith, at, TOP, tongs);
        SmithsAnvilBlockEntity anvil = (SmithsAnvilBlockEntity) level.m_7702_(at);
        assertNotNull(anvil.workpiece());
        ServerPlayer other = stranger(at);
        // The second player's use is refused with station_in_use while smith holds the anvil.
        use(other, at, TOP, ItemStack.f_41583_);
        assertTrue(sent(other, StationNoticePacket.class).stream().anyMatch(n -> n.message().toString().contains("station_in_use")));
        tick(5);
        // Heat is sampled after the first 5 ticks and again 40 ticks later; zone 1 drops while the
        // piece lies on the anvil.
        int[] heat = anvil.currentHeat();
        tick(40);
        assertTrue(anvil.currentHeat()[1] < heat[1]);
    }

    static int heat(ItemStack holder) {
        // Zone 1 of the held piece's heat, the zone compared by cools() and by the reheat check.
        return WorkpieceCodec.getHeld(holder).orElseThrow().process().heat[1];
    }

    /** Whether the held piece is cooler after 20 server ticks. */
    static boolean cools(ItemStack holder) {
        int before = heat(holder);
        tick(20);
        return heat(holder) < before;
    }

    @Test
    void heldPieceCoolsInTongsLooseAndOnTheGroundAndTongsPickItUp() {
        ItemStack tongs = drawBillet();
        assertTrue(cools(tongs));
        // The same piece, as a loose hot workpiece item put in inventory slot 5, must also cool.
        ItemStack loose = new ItemStack(ModItems.HOT_WORKPIECE.get());
        WorkpieceCodec.setHeld(loose, WorkpieceCodec.getHeld(tongs).orElseThrow());
        // Taken before the tongs are emptied; the test drops this stack and checks that it cools
        // as a ground item.
        ItemStack dropped = loose.m_41777_();
        WorkpieceCodec.clearHeld(tongs);
        smith.m_150109_().m_6836_(5, loose);
        assertTrue(cools(loose));
        smith.m_36176_(dropped, false);
        assertTrue(cools(dropped));
        // Using the now empty tongs in the air rather than on a block gives them a piece again.
        tongs.m_41720_().m_7203_(level, smith, InteractionHand.MAIN_HAND);
        assertTrue(WorkpieceCodec.getHeld(tongs).isPresent());
    }

    /** Places the drawn piece and works it with light and heavy blows and a hammer flip until SHAPED. */
    SmithsAnvilBlockEntity shape(ItemStack tongs, BlockPos at) {
        // Lays the billet on the anvil, then switches the main hand to an iron hammer for the
        // blows.
        use(smith, at, TOP, tongs);
        SmithsAnvilBlockEntity anvil = (SmithsAnvilBlockEntity) level.m_7702_(at);
        ItemStack hammer = new ItemStack(ModItems.hammer(SmithingTier.IRON));
        smith.m_21008_(InteractionHand.MAIN_HAND, hammer);
        // Operation 0 takes light blows at u 0.1, and once it is done the piece is in SHAPING.
        strike(anvil, at, 0, 0.1F, 0);
        assertEquals(WorkStage.SHAPING, anvil.workpiece().stage(), notices());
        // Operation 1 is worked with heavy blows (flag 1) at u 0.5, and operation 2 with light
        // blows at u 0.92.
        strike(anvil, at, 1, 0.5F, 1);
        strike(anvil, at, 2, 0.92F, 0);
        // The edge is on the back face: a hammer used on the anvil flips the piece, once it has recovered.
        tick(6);
        use(smith, at, TOP, hammer);
        assertTrue(anvil.workpiece().process().flipped);
        // Operation 3 is struck after the flip, and finishing it leaves the piece SHAPED.
        strike(anvil, at, 3, 0.5F, 0);
        return anvil;
    }

    /** Strikes at u until operation op is done. */
    static void strike(SmithsAnvilBlockEntity anvil, BlockPos at, int op, float u, int flags) {
        // At most 10 actions, each preceded by 12 or 18 ticks of recovery in act(), while the
        // piece keeps cooling on the anvil.
        for (int i = 0; i < 10 && !anvil.workpiece().process().complete(op); i++) act(at, WorkAction.STRIKE, u, flags);
        assertTrue(anvil.workpiece().process().complete(op), notices());
    }

    @Test
    void strikesAndAFlipShapeThePiece() {
        SmithsAnvilBlockEntity anvil = shape(drawBillet(), put(ModItems.SMITHS_ANVIL_BLOCK, 1));
        ProcessState p = anvil.workpiece().process();
        assertEquals(WorkStage.SHAPED, p.stage);
        // blows[1] counts the heavy-blow operation, and blows[3] counts the one struck after the
        // flip.
        assertTrue(p.blows[1] > 0 && p.blows[3] > 0);
        assertTrue(ShapingRules.shapingQuality(p) > 0);
        // Finishing the shape sends shaped_quench_next and marks hammer_and_steel.
        assertTrue(awarded("hammer_and_steel") && notices().contains("shaped_quench_next"), notices());
    }

    @Test
    void coldPieceIsRefusedAndReheatedOnTheRest() {
        ItemStack tongs = drawBillet();
        BlockPos at = put(ModItems.SMITHS_ANVIL_BLOCK, 1);
        use(smith, at, TOP, tongs);
        SmithsAnvilBlockEntity anvil = (SmithsAnvilBlockEntity) level.m_7702_(at);
        // 1500 ticks on the anvil cool the billet past workable, so the blow below is refused with
        // too_cold_reheat and changes nothing.
        tick(1500);
        smith.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.hammer(SmithingTier.IRON)));
        act(at, WorkAction.STRIKE, 0.1F, 0);
        assertTrue(notices().contains("too_cold_reheat"), notices());
        assertEquals(WorkStage.BILLET, anvil.workpiece().stage());
        assertEquals(0, anvil.workpiece().process().work[0]);
        // Empty tongs take it back; loaded tongs lay it on the forge's rest; empty tongs at the opening take it hot.
        use(smith, at, TOP, tongs);
        // Zone 1 heat right after taking the piece back, the baseline the reheat must beat.
        int cold = heat(tongs);
        use(smith, pos, TRAY, tongs);
        assertTrue(((SmithsForgeBlockEntity) level.m_7702_(pos)).restOccupied() && notices().contains("reheating"), notices());
        // 200 ticks on the rest before the empty tongs take the piece back at REHEAT.
        tick(200);
        use(smith, pos, REHEAT, tongs);
        assertTrue(heat(tongs) > cold);
    }

    @Test
    void fittedPieceIsCompletedMarkedAndGiven() {
        List<ItemSmithedEvent> smithed = new ArrayList<>();
        // Collects every ItemSmithedEvent posted while the test runs; exactly one is expected.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ItemSmithedEvent.class, smithed::add);
        // Puts the grip ingredient in slot 8; committing HILTED takes it, leaving a count of 0.
        smith.m_150109_().f_35974_.set(8, new ItemStack(Items.f_42398_));
        ItemStack tongs = drawBillet(HILTED);
        assertEquals(0, count(Items.f_42398_));
        BlockPos at = put(ModItems.SMITHS_ANVIL_BLOCK, 1), trough = put(ModItems.SMITHS_TROUGH_BLOCK, 2);
        SmithsAnvilBlockEntity anvil = shape(tongs, at);
        // After shape(), the empty tongs take the SHAPED piece off the anvil, and it is then
        // quenched in a freshly filled trough.
        use(smith, at, TOP, tongs);
        use(smith, trough, TOP, new ItemStack(Items.f_42447_));
        use(smith, trough, TOP, tongs);
        tick(SmithsTroughBlockEntity.LOWER_TICKS + ((SmithsTroughBlockEntity) level.m_7702_(trough)).quenchDuration() + 1);
        use(smith, trough, TOP, tongs);
        // Unlike BLADE, HILTED still has its grip socket, so the quenched piece comes out COOLED
        // instead of finished.
        assertEquals(WorkStage.COOLED, WorkpieceCodec.getHeld(tongs).orElseThrow().stage(), notices());
        // Back on the anvil, the first empty-hand use fits the grip and leaves the finished item
        // in the output; the second hands the sword over.
        use(smith, at, TOP, tongs);
        use(smith, at, TOP, ItemStack.f_41583_);
        assertTrue(anvil.hasOutput() && anvil.workpiece() == null, notices());
        use(smith, at, TOP, ItemStack.f_41583_);
        ItemStack sword = smith.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42383_)).findFirst().orElseThrow();
        QualityData quality = QualityData.get(sword).orElseThrow();
        // The sword's immersive_smithing tag records the recycling family and the maker's name.
        CompoundTag tag = sword.m_41737_("immersive_smithing");
        assertEquals("minecraft:iron", tag.m_128461_("RecyclingFamily"));
        assertEquals("Dev", tag.m_128469_("Maker").m_128461_("Name"));
        assertEquals(1, smithed.size());
        assertEquals(HILTED, smithed.get(0).getRecipeId());
        assertEquals(ItemSmithedEvent.Station.ANVIL, smithed.get(0).getStation());
        assertEquals(quality, smithed.get(0).getQuality());
        assertTrue(awarded("hiss") && awarded("hammer_and_steel"));
        // Checked both ways: fine_work is awarded exactly when the quality is FINE or better.
        assertEquals(quality.quality().compareTo(SmithingQuality.FINE) >= 0, awarded("fine_work"));
    }

    @Test
    void cancelledJobRefundsItsComponents() {
        SmithsForgeBlockEntity forge = litForge(2);
        smith.m_150109_().f_35974_.set(8, new ItemStack(Items.f_42398_));
        // HILTED needs the grip from slot 8, and committing the job takes it.
        forge.setPlan(HILTED);
        use(smith, pos, TRAY, new ItemStack(ModItems.tongs(SmithingTier.IRON)));
        assertNotNull(forge.job(), notices());
        assertEquals(0, count(Items.f_42398_));
        // With smith's m_20260_ flag set, the first empty-hand TRAY use only asks for confirmation
        // with cancel_confirm, and the second cancels the job.
        smith.m_20260_(true);
        use(smith, pos, TRAY, ItemStack.f_41583_);
        assertTrue(notices().contains("cancel_confirm") && forge.job() != null);
        use(smith, pos, TRAY, ItemStack.f_41583_);
        assertNull(forge.job());
        // Cancelling refunds the grip and makes all 18 units available again.
        assertEquals(1, count(Items.f_42398_));
        assertEquals(18, forge.availableUnits());
    }

    @Test
    void heldPieceIsRecycledIntoTheForge() {
        ItemStack tongs = drawBillet();
        SmithsForgeBlockEntity forge = (SmithsForgeBlockEntity) level.m_7702_(pos);
        // The units the piece would give back right now, before it is melted.
        int units = WorkpieceCodec.getHeld(tongs).orElseThrow().recoverableNow();
        smith.m_20260_(true);
        // As with cancelling, the first use only asks (recycle_confirm) and keeps the piece; the
        // second melts it into the basin.
        use(smith, pos, BASIN, tongs);
        assertTrue(WorkpieceCodec.isHolding(tongs) && notices().contains("recycle_confirm"));
        use(smith, pos, BASIN, tongs);
        assertFalse(WorkpieceCodec.isHolding(tongs));
        assertEquals(units, forge.moltenUnits());
        assertTrue(units > 0 && notices().contains("workpiece_melted"));
    }

    /**
     * A finished sword carrying the given forge and anvil scores and fault flag.
     */
    static ItemStack finished(int forge, int anvil, boolean faulty) {
        ItemStack sword = new ItemStack(Items.f_42383_);
        new QualityData(forge, anvil, faulty).apply(sword);
        return sword;
    }

    @Test
    void grindstonePassRaisesTheScoreForLevels() {
        BlockPos at = put(ModItems.SMITHS_GRINDSTONE_BLOCK, 0);
        SmithsGrindstoneBlockEntity stone = (SmithsGrindstoneBlockEntity) level.m_7702_(at);
        ItemStack faulty = finished(50, 50, true);
        // A faulty piece is refused with grindstone_faulty: it stays in the hand and the stone
        // stays empty.
        use(smith, at, TOP, faulty);
        assertTrue(notices().contains("grindstone_faulty") && faulty.m_41613_() == 1 && stone.piece().m_41619_());
        // Ten levels to pay with; the pass below costs 4.
        smith.f_36078_ = 10;
        use(smith, at, TOP, finished(30, 60, false));
        // The preview quotes both aspects: 1 level plus one per 10 points of score.
        GrindstonePreviewPacket preview = sent(smith, GrindstonePreviewPacket.class).get(0);
        // Forge score 30 gives 1 + 3 = 4 levels for durability, and anvil score 60 gives 1 + 6 = 7
        // for efficacy.
        assertEquals(4, preview.preview().durabilityCost());
        assertEquals(7, preview.preview().efficacyCost());
        assertTrue(notices().contains("grindstone_quote"));
        // Empty-hand uses every 5 ticks, up to 20 of them, until the forge score moves off 30.
        for (int i = 0; i < 20 && QualityData.get(stone.piece()).orElseThrow().forgeScore() == 30; i++) {
            use(smith, at, TOP, ItemStack.f_41583_);
            tick(5);
        }
        // The pass raised the forge score by 10 to 40, left the anvil score at 60 and charged the
        // 4-level durability quote: 10 - 4 = 6.
        assertEquals(new QualityData(40, 60, false), QualityData.get(stone.piece()).orElseThrow());
        assertEquals(6, smith.f_36078_);
        assertTrue(notices().contains("grindstone_refined"), notices());
    }

    @Test
    void leasesEndWhenIdleOrLoggedOutAndRefuseFarPlayers() {
        BlockPos at = put(ModItems.SMITHS_GRINDSTONE_BLOCK, 0), other = put(ModItems.SMITHS_GRINDSTONE_BLOCK, 2);
        // Placing a piece on the grindstone gives smith a lease.
        use(smith, at, TOP, finished(30, 60, false));
        assertNotNull(WorkLeases.of(smith));
        // 30 seconds of server ticks plus 10 more with no action end an idle lease.
        tick(20 * 30 + 10);
        assertNull(WorkLeases.of(smith));
        ServerPlayer stranger = stranger(other);
        use(stranger, other, TOP, finished(30, 60, false));
        assertNotNull(WorkLeases.of(stranger));
        // Posting the logged-out event ends the stranger's lease and frees its grindstone.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(stranger));
        assertNull(WorkLeases.holder(level, other));
        // About 12 blocks from the grindstone, smith's grind action is refused with too_far, and
        // no contact starts.
        smith.m_6034_(at.m_123341_() + 0.5, 64, -12);
        act(at, WorkAction.GRIND_HOLD, 0.5F, 0);
        assertTrue(notices().contains("too_far"), notices());
        assertNull(((SmithsGrindstoneBlockEntity) level.m_7702_(at)).contact());
    }
}
