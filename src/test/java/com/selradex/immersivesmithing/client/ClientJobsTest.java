/*
 * Runs the client side of the smithing jobs end to end on a booted Host that supplies both a
 * server level and the client. Each test starts a job with the packet, key press or block use that
 * starts it in play, then checks the screens shown, the packets sent back, the particles, the
 * poses and the drawing. State is static and shared, so BeforeEach closes any open screen, clears
 * the recorded packets and poses, and resets the client config. station places each new station
 * six blocks further along x, so tests never share a position. Packets sent either way are
 * recorded on the channel and read back through sent and actions.
 */
package com.selradex.immersivesmithing.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.blockentity.*;
import com.selradex.immersivesmithing.client.presentation.ActorPoses;
import com.selradex.immersivesmithing.client.presentation.SmithPoseDriver;
import com.selradex.immersivesmithing.client.renderer.RenderUtil;
import com.selradex.immersivesmithing.client.screen.MakersMarkScreen;
import com.selradex.immersivesmithing.client.screen.PatternBookScreen;
import com.selradex.immersivesmithing.client.station.StationCamera;
import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.client.station.WorkScreen;
import com.selradex.immersivesmithing.client.work.WorkKeys;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.guide.GuideData;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.material.MaterialUnits;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.*;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModParticles;
import com.selradex.immersivesmithing.work.ForgeJob;
import com.selradex.immersivesmithing.work.WorkAction;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.work.presentation.SmithClip;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;
import com.selradex.immersivesmithing.workpiece.WorkpieceState;

import host.Host;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import vazkii.patchouli.api.PatchouliAPI;

/** The client jobs, each started from the packet or input that starts it in the game, on the stand-in client. */
class ClientJobsTest {
    /**
     * Set once in BeforeAll, together with the server level, the client and its level and player,
     * and shared by every test in the class.
     */
    static Host host;
    static ServerLevel server;
    static Minecraft mc;
    static ClientLevel level;
    static LocalPlayer me;
    /** The pose clips started: player, clip. */
    static final List<Object[]> plays = new ArrayList<>();
    /**
     * The last x used by station, starting at 0 and growing by 6 per call, so the first station
     * sits at x 6 and the next at x 12.
     */
    static int nextX;
    /**
     * Incremented before each WorkEventPacket is sent, so every event carries a new serial
     * starting at 1.
     */
    static long serial;

    @BeforeAll
    static void client() {
        // The client fields below are read from the booted host, and the connection is installed
        // before any test sends packets.
        host = Host.boot();
        server = host.server.m_129783_();
        mc = Minecraft.m_91087_();
        level = mc.f_91073_;
        me = mc.f_91074_;
        mc.setConnection(new ClientPacketListener());
        // A recording pose driver: available reports true so clips are started, play only logs the
        // player and clip into plays, and every other call does nothing.
        ActorPoses.setDriver(new SmithPoseDriver() {
            public boolean available() { return true; }
            public void play(AbstractClientPlayer p, SmithClip clip, HumanoidArm arm, float seek, int blend,
                             boolean reduced, Vec3 target) { plays.add(new Object[]{p, clip}); }
            public void stop(AbstractClientPlayer p, int fade) { }
            public boolean owns(net.minecraft.world.entity.LivingEntity e) { return false; }
            public void reload() { }
            public void sample(HumanoidModel<?> m, SmithClip c, boolean mirror, double t, boolean reduced) { }
        });
    }

    @BeforeEach
    void fresh() {
        // Each test starts with no screen, no recorded packets or poses, and the config the
        // assertions assume: full motion, hold to act, notices on, a focused camera and a
        // transition speed of 0.25.
        mc.m_91152_(null);
        ModNetwork.CHANNEL.clearSent();
        plays.clear();
        ClientConfig.REDUCED_MOTION.set(false);
        ClientConfig.HOLD_TO_ACT.set(true);
        ClientConfig.STATION_NOTICES.set(true);
        ClientConfig.CAMERA_MODE.set(ClientConfig.CameraMode.FOCUSED);
        ClientConfig.CAMERA_TRANSITION_SPEED.set(0.25);
    }

    static void toClient(Object packet) {
        // Sends as the server would to host.player; the tests check the client's reaction right
        // after this call returns.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), packet);
    }

    static <T> List<T> sent(Class<T> type) {
        // Keeps only the packets of the given class from everything recorded on the channel, in
        // both directions, in send order.
        return ModNetwork.CHANNEL.sent().stream().map(SimpleChannel.Sent::message).filter(type::isInstance).map(type::cast).toList();
    }

    static List<WorkAction> actions() {
        // Turns each WorkActionPacket's id back into its WorkAction, keeping the order in which
        // the client sent them.
        return sent(WorkActionPacket.class).stream().map(p -> WorkAction.byId(p.action())).toList();
    }

    static void clientTick() {
        // One client tick in two parts: the END phase tick event on the Forge bus, then the
        // client's own tick. focus and the pose test use this to let a click or a queued pose take
        // effect.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        mc.tick();
    }

    /** The same station block in the server's level and the client's copy, the client's read from the server's. */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T station(RegistryObject<Block> block) {
        // Each call moves 6 along x at y 64. The same default state goes into both levels, and the
        // client block entity loads the compound that the server one returns from m_5995_, so both
        // sides start alike.
        BlockPos pos = new BlockPos(nextX += 6, 64, 0);
        server.m_46597_(pos, block.get().m_49966_());
        level.m_46597_(pos, block.get().m_49966_());
        level.m_7702_(pos).m_142466_(server.m_7702_(pos).m_5995_());
        // Both players stand at the block's x centre, 1.5 back in z, looking at its centre, so
        // reach and facing checks pass.
        for (var p : List.of(me, host.player)) {
            p.m_6034_(pos.m_123341_() + 0.5, 64, -1.5);
            p.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, Vec3.m_82512_(pos));
        }
        // The camera and the hit result are set by hand to match the player, so the focus key
        // finds this block as the one looked at.
        mc.f_91063_.m_109153_().set(me.m_146892_(), me.m_146908_(), me.m_146909_());
        mc.f_91077_ = new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false);
        return (T) level.m_7702_(pos);
    }

    static WorkpieceData piece() {
        // An iron-family piece of 18 units with forge score 50, anvil score -1, not faulty, in the
        // legacy FORGED state and with the sword pattern. It is built fresh on every call, so no
        // two tests share one.
        return new WorkpieceData(new ItemStack(Items.f_42383_), new ResourceLocation("test", "iron_blade"),
                new ResourceLocation("minecraft", "iron"), 18, 50, -1, false, WorkpieceState.FORGED, ImmersiveSmithing.id("sword"));
    }

    static ItemStack tongs(WorkpieceData held) {
        // Iron tongs holding the piece in their tag, written through the same codec the game uses.
        ItemStack tongs = new ItemStack(ModItems.tongs(SmithingTier.IRON));
        WorkpieceCodec.setHeld(tongs, held);
        return tongs;
    }

    /** Presses the work key at the station looked at: the server's answer opens the work view. */
    static WorkScreen focus() {
        // One click and one client tick; the test fails unless a WorkScreen has opened by then.
        WorkKeys.FOCUS.click();
        clientTick();
        return assertInstanceOf(WorkScreen.class, mc.f_91080_);
    }

    static void press(Screen screen, int key) {
        // A key press followed by its release, as one tap; the hold-to-act checks depend on the
        // release being sent.
        screen.m_7933_(key, 0, 0);
        screen.m_7920_(key, 0, 0);
    }

    static String shown(Screen screen) {
        // Renders the screen once and joins every drawn string with spaces removed, so the checks
        // do not depend on layout spacing.
        GuiGraphics g = new GuiGraphics();
        screen.m_88315_(g, 0, 0, 0F);
        return String.join("", g.drawnText()).replace(" ", "");
    }

    static String plain(Component text) {
        // Applies the same space removal as shown, so expected text compares equal to drawn text.
        return text.getString().replace(" ", "");
    }

    static Button button(Screen screen, String key) {
        // The first button whose message contains the key, for example book.tab.armor; throws if
        // no button matches.
        return screen.m_6702_().stream().filter(w -> w instanceof Button b && b.m_6035_().toString().contains(key))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    static void use(BlockPos pos, double x, double y, double z, ItemStack held) {
        // Uses the block as the server player with the stack in the main hand; x, y and z are
        // offsets inside the block, so different offsets reach different parts of the station.
        host.player.m_21008_(InteractionHand.MAIN_HAND, held);
        server.m_8055_(pos).m_60664_(server, host.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82528_(pos).m_82520_(x, y, z), Direction.UP, pos, false));
    }

    @Test
    void patternBookSearchesFiltersPicksCastsAndCancels() {
        ResourceLocation iron = new ResourceLocation("minecraft", "iron"), sword = new ResourceLocation("test", "iron_blade");
        // Two recipes of the same iron family at 18 units each that differ in output, so the
        // search and the tabs have something to tell apart.
        host.server.m_129894_().add(new SmithingRecipe(sword, iron, 18, List.of(), new ItemStack(Items.f_42383_),
                ImmersiveSmithing.id("sword"), null, false, null));
        host.server.m_129894_().add(new SmithingRecipe(new ResourceLocation("test", "iron_plate"), iron, 18, List.of(),
                new ItemStack(Items.f_42469_), ImmersiveSmithing.id("sword"), null, false, null));
        // Marks the smithing data as stale so that the two recipes just added are picked up.
        SmithingData.markDirty();
        SmithsForgeBlockEntity forge = station(ModItems.SMITHS_FORGE_BLOCK);
        BlockPos pos = forge.m_58899_();
        // Two uses at different heights put in a first stack and then 3 of a second item, and 60
        // server ticks let the forge work through them.
        use(pos, 0.5, 0.1, 0.1, new ItemStack(Items.f_42448_));
        use(pos, 0.5, 0.7, 0.7, new ItemStack(Items.f_42416_, 3));
        for (int i = 0; i < 60; i++) host.server.tick();
        Supplier<PatternBookScreen> open = () -> {
            // Using the forge empty-handed at this spot opens the pattern book; kept as a supplier
            // so the book can be reopened later.
            use(pos, 0.1, 0.7, 0.3, ItemStack.f_41583_);
            return assertInstanceOf(PatternBookScreen.class, mc.f_91080_);
        };
        PatternBookScreen book = open.get();
        String swordName = plain(new ItemStack(Items.f_42383_).m_41786_());
        String plateName = plain(new ItemStack(Items.f_42469_).m_41786_());
        String all = shown(book);
        // The three items show as 27 units of metal in the book.
        assertTrue(all.contains(swordName) && all.contains(plateName) && all.contains(plain(MaterialUnits.describe(27))), all);
        EditBox search = (EditBox) book.m_6702_().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        search.m_94144_("sword");
        String found = shown(book);
        assertTrue(found.contains(swordName) && !found.contains(plateName), found);
        search.m_94144_("");
        button(book, "book.tab.armor").m_5691_();
        String armour = shown(book);
        assertTrue(armour.contains(plateName) && !armour.contains(swordName), armour);
        button(book, "book.tab.all").m_5691_();
        // Casting one ingot: the server's answer refreshes the metal left.
        button(book, "forge.cast.button").m_5691_();
        assertEquals(1, sent(CastIngotsPacket.class).get(0).count());
        CastResultPacket result = sent(CastResultPacket.class).get(0);
        String after = shown(book);
        // 27 units minus one cast ingot leaves 18, so one ingot takes 9 units here; the result
        // message sent back is shown as well.
        assertTrue(after.contains(plain(MaterialUnits.describe(18))) && after.contains(plain(result.message())), after);
        search.m_94144_("zzz");
        assertTrue(shown(book).contains(plain(Component.m_237115_("screen.immersive_smithing.forge.no_match"))));
        search.m_94144_("");
        // With an empty search, Enter picks the first recipe listed, the sword, and closes the
        // book without sending a cancel.
        press(book, GLFW.GLFW_KEY_ENTER);
        assertEquals(sword, sent(SelectForgeRecipePacket.class).get(0).recipeId());
        assertNull(mc.f_91080_);
        assertTrue(sent(CancelSessionPacket.class).isEmpty());
        // Closing the reopened book through m_7379_ instead of picking a recipe sends exactly one
        // cancel.
        open.get().m_7379_();
        assertEquals(1, sent(CancelSessionPacket.class).size());
        assertNull(mc.f_91080_);
    }

    @Test
    void makersMarkSendsTheTypedEngraving() {
        // Slot 3 and an iron hammer as the work to sign; the slot comes back unchanged in the
        // SignWorkPacket.
        toClient(new OpenMakersMarkPacket(3, new ItemStack(ModItems.hammer(SmithingTier.IRON))));
        MakersMarkScreen screen = assertInstanceOf(MakersMarkScreen.class, mc.f_91080_);
        List<EditBox> boxes = screen.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        // The title plus the configured number of inscription lines (4 by default).
        assertEquals(5, boxes.size());
        // Only the title and the first inscription line are filled, and the packet carries both
        // back as typed.
        boxes.get(0).m_94144_("Oathkeeper");
        boxes.get(1).m_94144_("For the keep");
        // The first button on the screen is the one that signs and sends.
        screen.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast).findFirst().orElseThrow().m_5691_();
        SignWorkPacket sign = sent(SignWorkPacket.class).get(0);
        assertEquals(3, sign.slot());
        assertEquals("Oathkeeper", sign.title());
        assertEquals("For the keep", sign.inscription().get(0));
        assertNull(mc.f_91080_);
    }

    @Test
    void workViewFocusesActsAndLetsGo() {
        // Reduced motion, so the focus is ready right after the first tick.
        ClientConfig.REDUCED_MOTION.set(true);
        SmithsAnvilBlockEntity anvil = station(ModItems.SMITHS_ANVIL_BLOCK);
        anvil.setWorkpiece(piece());
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.hammer(SmithingTier.IRON)));
        Vec3 eyes = me.m_146892_();
        WorkScreen screen = focus();
        assertEquals(WorkAction.FOCUS, actions().get(0));
        assertTrue(StationFocus.ready());
        // Focusing moved the camera away from the player's eyes.
        assertNotEquals(eyes, StationCamera.pose(1F).position());
        // At the anvil with a hammer, space, R and Escape send STRIKE, FLIP and RELEASE, after the
        // FOCUS sent by the key.
        press(screen, GLFW.GLFW_KEY_SPACE);
        press(screen, GLFW.GLFW_KEY_R);
        press(screen, GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.f_91080_);
        assertNull(StationFocus.pos());
        assertEquals(List.of(WorkAction.FOCUS, WorkAction.STRIKE, WorkAction.FLIP, WorkAction.RELEASE), actions());

        // From here on, only the actions at the next three stations are recorded.
        ModNetwork.CHANNEL.clearSent();
        SmithsForgeBlockEntity forge = station(ModItems.SMITHS_FORGE_BLOCK);
        // A forge job built from a fresh piece's process profile and thermal state, so the forge
        // has work to act on.
        ForgeJob job = new ForgeJob();
        job.profile = piece().process().profile;
        job.thermal = piece().process().thermal;
        forge.beginJob(job);
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.tongs(SmithingTier.IRON)));
        screen = focus();
        // At the forge with empty tongs, space sends TURN; after selecting option 2, space sends
        // PUMP.
        press(screen, GLFW.GLFW_KEY_SPACE);
        StationFocus.select(2);
        press(screen, GLFW.GLFW_KEY_SPACE);
        press(screen, GLFW.GLFW_KEY_ESCAPE);

        station(ModItems.SMITHS_TROUGH_BLOCK);
        // At the trough with tongs holding a piece, one tap with hold-to-act on sends LOWER and
        // then LIFT.
        me.m_21008_(InteractionHand.MAIN_HAND, tongs(piece()));
        screen = focus();
        press(screen, GLFW.GLFW_KEY_SPACE);
        press(screen, GLFW.GLFW_KEY_ESCAPE);

        SmithsGrindstoneBlockEntity stone = station(ModItems.SMITHS_GRINDSTONE_BLOCK);
        stone.setPiece(new ItemStack(Items.f_42383_));
        me.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        screen = focus();
        // At the grindstone empty-handed, these two calls at 100, 100 send GRIND_HOLD and then
        // GRIND_STOP.
        screen.m_6375_(100, 100, 0);
        screen.m_6348_(100, 100, 0);
        press(screen, GLFW.GLFW_KEY_ESCAPE);
        assertEquals(List.of(WorkAction.FOCUS, WorkAction.TURN, WorkAction.PUMP, WorkAction.RELEASE,
                WorkAction.FOCUS, WorkAction.LOWER, WorkAction.LIFT, WorkAction.RELEASE,
                WorkAction.FOCUS, WorkAction.GRIND_HOLD, WorkAction.GRIND_STOP, WorkAction.RELEASE), actions());
    }

    @Test
    void noticesShowAboveTheHotbarOrGoToTheActionBar() {
        // The notice is sent with true while notices are on, so the station_notices overlay draws
        // it.
        Component tooFar = Component.m_237115_("message.immersive_smithing.too_far");
        toClient(new StationNoticePacket(tooFar, true));
        // Collects the mod's overlays to find station_notices and render it directly on a 427 by
        // 240 screen.
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
        host.modBus.post(overlays);
        List<Integer> colours = new ArrayList<>();
        GuiGraphics g = new GuiGraphics() {
            @Override
            public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
                // Alpha is masked off, so only the RGB colour is compared; the notice must be
                // drawn in 0xFF9A80 alone.
                colours.add(colour & 0xFFFFFF);
                return super.m_280649_(font, text, x, y, colour, shadow);
            }
        };
        overlays.getOverlays().stream().filter(o -> o.id().m_135815_().equals("station_notices")).findFirst().orElseThrow()
                .overlay().render((ForgeGui) mc.f_91065_, g, 0F, 427, 240);
        assertTrue(String.join("", g.drawnText()).replace(" ", "").contains(plain(tooFar)));
        assertEquals(List.of(0xFF9A80), colours.stream().distinct().toList());
        // With notices off, the next notice goes to the action bar message instead of the overlay.
        ClientConfig.STATION_NOTICES.set(false);
        Component moved = Component.m_237115_("message.immersive_smithing.moved_away");
        toClient(new StationNoticePacket(moved, false));
        assertEquals(moved.toString(), mc.f_91065_.overlayMessage().toString());
    }

    @Test
    void effectsAndWorkEventsSparkAndPoseTheSmiths() {
        SmithsAnvilBlockEntity anvil = station(ModItems.SMITHS_ANVIL_BLOCK);
        BlockPos pos = anvil.m_58899_();
        mc.f_91061_.clear();
        // A forge sparks effect at strength 1 must add particles.
        toClient(new StationEffectPacket(pos, StationEffectPacket.FORGE_SPARKS, 1F));
        int sparks = mc.f_91061_.particles().size();
        assertTrue(sparks > 0);
        ResourceLocation dim = level.m_46472_().m_135782_();
        // A work event at the anvil from the local player adds more particles, among them the
        // mod's spark, and starts the STRIKE_LIGHT clip on the driver.
        toClient(new WorkEventPacket(dim, pos, anvil.instanceId(), ++serial, 0, me.m_19879_(), me.m_20148_(), 0, 0,
                0.5F, 0.5F, 0F, 1F, 0, 0, level.m_46467_()));
        assertTrue(mc.f_91061_.particles().size() > sparks);
        assertTrue(mc.f_91061_.particles().stream().anyMatch(p -> p.options() == ModParticles.SPARK.get()));
        assertEquals(SmithClip.STRIKE_LIGHT, plays.get(0)[1]);
        // A second player in the client level, one block further along x, so that the pose packet
        // targets a player other than the local one.
        AbstractClientPlayer other = new AbstractClientPlayer(level, new GameProfile(UUID.randomUUID(), "Other")) { };
        level.m_7967_(other);
        other.m_6034_(pos.m_123341_() + 1.5, 64, -1.5);
        toClient(new SmithPosePacket(other.m_19879_(), other.m_20148_(), dim, pos, anvil.instanceId(),
                WorkLeases.Station.ANVIL.ordinal(), 0L));
        // One client tick runs before checking that the other player got the anvil's ready clip.
        clientTick();
        assertTrue(plays.stream().anyMatch(p -> p[0] == other && p[1] == SmithClip.ready(WorkLeases.Station.ANVIL)));
    }

    @Test
    void renderersDrawStationsAndToolsHoldingAPiece() {
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        host.modBus.post(renderers);
        // One renderer for each of the four station block entity types.
        assertEquals(4, renderers.getBlockEntityRenderers().size());
        int[] vertices = {0};
        // A proxy that counts every call on the vertex consumer and returns itself to chained
        // calls, so any drawing is counted without a real buffer.
        VertexConsumer sink = (VertexConsumer) Proxy.newProxyInstance(VertexConsumer.class.getClassLoader(),
                new Class<?>[]{VertexConsumer.class}, (proxy, method, args) -> {
                    vertices[0]++;
                    return method.getReturnType() == VertexConsumer.class ? proxy : null;
                });
        MultiBufferSource buffers = type -> sink;
        SmithsAnvilBlockEntity anvil = station(ModItems.SMITHS_ANVIL_BLOCK);
        anvil.setWorkpiece(piece());
        SmithsForgeBlockEntity forge = station(ModItems.SMITHS_FORGE_BLOCK);
        forge.placeOnRest(piece());
        SmithsTroughBlockEntity trough = station(ModItems.SMITHS_TROUGH_BLOCK);
        // After a bucket is added, lower must accept the piece, and the forge rest must already be
        // taken by the piece placed above.
        trough.addBucket();
        assertTrue(trough.lower(piece(), me.m_20148_()) && forge.restOccupied());
        SmithsGrindstoneBlockEntity stone = station(ModItems.SMITHS_GRINDSTONE_BLOCK);
        stone.setPiece(new ItemStack(Items.f_42383_));
        for (BlockEntity be : List.<BlockEntity>of(anvil, forge, trough, stone)) {
            @SuppressWarnings("unchecked")
            BlockEntityRenderer<BlockEntity> renderer = ((BlockEntityRendererProvider<BlockEntity>)
                    renderers.getBlockEntityRenderers().get(be.m_58903_())).m_173570_(BlockEntityRendererProvider.Context.of(mc));
            // Each renderer is built from its registered provider and drawn at partial tick 0.5
            // with packed light 0xF000F0.
            renderer.m_6922_(be, 0.5F, new PoseStack(), buffers, 0xF000F0, 0);
        }
        assertTrue(vertices[0] > 0);
        // The tool's baked model is routed to the tool renderer, which draws the piece in its jaws.
        ItemStack tongs = tongs(piece());
        // The count is reset, so only the tool's own drawing counts below.
        vertices[0] = 0;
        mc.m_91291_().m_269128_(tongs, ItemDisplayContext.GUI, 0xF000F0, 0, new PoseStack(), buffers, level, 0);
        assertTrue(vertices[0] > 0);
    }

    @Test
    void clientConfigChangesTheViewAndTheHold() {
        station(ModItems.SMITHS_TROUGH_BLOCK);
        me.m_21008_(InteractionHand.MAIN_HAND, tongs(piece()));
        // Full motion flies the camera in; reduced motion cuts straight to the work.
        WorkScreen screen = focus();
        // Under full motion the camera is still arriving after one tick, so arrival is below 1 and
        // the focus is not ready yet.
        assertTrue(StationFocus.arrival() < 1F && !StationFocus.ready());
        press(screen, GLFW.GLFW_KEY_ESCAPE);
        ClientConfig.REDUCED_MOTION.set(true);
        screen = focus();
        assertTrue(StationFocus.ready());
        // Hold-to-act lifts the piece when the act key is let go; without it the piece stays down.
        press(screen, GLFW.GLFW_KEY_SPACE);
        // With hold-to-act off, the second tap only sends LOWER, and the piece stays down until
        // RELEASE.
        ClientConfig.HOLD_TO_ACT.set(false);
        press(screen, GLFW.GLFW_KEY_SPACE);
        press(screen, GLFW.GLFW_KEY_ESCAPE);
        // World camera mode keeps the station in the normal view: no focus is asked for.
        ClientConfig.CAMERA_MODE.set(ClientConfig.CameraMode.WORLD);
        // No FOCUS is sent for this click: the expected list ends with the earlier RELEASE.
        WorkKeys.FOCUS.click();
        clientTick();
        assertNull(mc.f_91080_);
        assertEquals(List.of(WorkAction.FOCUS, WorkAction.RELEASE, WorkAction.FOCUS, WorkAction.LOWER, WorkAction.LIFT,
                WorkAction.LOWER, WorkAction.RELEASE), actions());
    }

    @Test
    void openingTheGuideGoesToTheChaptersEntry() {
        // Chapter 2 opens the smiths_forge entry of the guide book.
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
        // With an iron hammer in the main hand, a swing progress of 0 is no strike and 0.5 is one,
        // while the tongs do not claim that swing.
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.hammer(SmithingTier.IRON)));
        assertFalse(HammerClientExtensions.isHammering(host.player, 0F));
        assertTrue(HammerClientExtensions.isHammering(host.player, 0.5F));
        assertFalse(TongsClientExtensions.isStabbing(host.player, 0.5F));
        HumanoidModel<?> model = new HumanoidModel<>(new ModelPart());
        // At progress 0.01 the arm's f_102811_.f_104203_ rotation sits below -2.5, overhead; at 1
        // it is above -1.
        HammerClientExtensions.applyStrike(model, host.player, 0.01F);
        float raised = model.f_102811_.f_104203_;
        HammerClientExtensions.applyStrike(model, host.player, 1F);
        // The arm comes down from overhead onto the work.
        assertTrue(raised < -2.5F && model.f_102811_.f_104203_ > -1F, raised + " " + model.f_102811_.f_104203_);
    }

    @Test
    void glowLightAndColourMixing() {
        // Halfway between black and white gives 0x80 in each channel, 0x808080; a factor of 0
        // returns the first colour unchanged.
        assertEquals(0x808080, RenderUtil.mixColor(0x000000, 0xFFFFFF, 0.5F));
        assertEquals(0xFF0000, RenderUtil.mixColor(0xFF0000, 0x0000FF, 0F));
        // Block light 3 raised to 12; sky light 15 kept.
        assertEquals(12 << 4 | 15 << 20, RenderUtil.atLeastBlockLight(3 << 4 | 15 << 20, 12));
        // A block light of 14 is already above the minimum of 6 and is kept, and a sky light of 0
        // stays 0.
        assertEquals(14 << 4, RenderUtil.atLeastBlockLight(14 << 4, 6));
    }
}
