/*
 * Builds the Ponder tutorial scene for each catalog lesson. scene() picks a station layout, a
 * title and a scripted program, and of() hands them to SceneKit.board. Each program runs top to
 * bottom on one SceneKit: it shows the stations, places an actor, and plays SmithClip animations.
 * It changes station state directly through SceneKit and block-entity calls such as setPlan,
 * commit, castUnits and raw NBT writes, and shows captions. The order of calls is the timeline,
 * and idle calls keep world changes in step with the animations. The private helpers supply shared
 * target points, the bellows rhythm, and quench timings computed by the same QuenchRules call with
 * the server's configured multiplier.
 */
package com.selradex.immersivesmithing.client.compat.ponder;

import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.guide.Lessons;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.material.MaterialUnits;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.work.ForgeJob;
import com.selradex.immersivesmithing.work.QuenchRules;
import com.selradex.immersivesmithing.work.ShapingRules;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.presentation.SmithClip;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.function.Consumer;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One scene per catalog lesson. Scenes read the same server rules the
 * handlers do, such as the trough's quench time multiplier.
 */
final class CatalogScenes {

    /**
     * Tong work (commit, turn, draw, place, take, lift) is played on the off hand, so the clip and
     * the held tongs stay on the same side.
     */
    private static final InteractionHand TONGS = InteractionHand.OFF_HAND;
    /**
     * Strikes and fittings that name a hand use the main hand, the one that holds the hammer in
     * the scenes that give the actor one.
     */
    private static final InteractionHand HAMMER = InteractionHand.MAIN_HAND;
    /**
     * Total ticks one bellows stroke takes in pump(). The contact wait and the remainder wait
     * together add up to this, so four strokes always take 56 ticks of idling.
     */
    private static final int PUMP_GAP = 14;

    /**
     * Maps a lesson to its scene. Any constant not listed here, such as a lesson that is not part
     * of the catalog, reaches default and throws IllegalArgumentException instead of returning
     * null.
     */
    static TutorialScene scene(Lessons lesson) {
        return switch (lesson) {
            case FIRST_WORKSHOP ->
                of(lesson, SceneKit.Layout.WORKSHOP, "Your first workshop", CatalogScenes::firstWorkshop);
            case FIRST_SWORD -> of(lesson, SceneKit.Layout.WORKSHOP, "A whole iron sword", CatalogScenes::firstSword);
            case FORGE_TARGETS ->
                of(lesson, SceneKit.Layout.FORGE, "The parts of the forge", CatalogScenes::forgeTargets);
            case FUEL_AND_IGNITION -> of(lesson, SceneKit.Layout.FORGE, "Fuel and fire", CatalogScenes::fuelAndIgnition);
            case MATERIALS_AND_UNITS ->
                of(lesson, SceneKit.Layout.FORGE, "Metal and units", CatalogScenes::materialsAndUnits);
            case PLAN_COMMIT_CANCEL ->
                of(lesson, SceneKit.Layout.FORGE, "Plan, commit, cancel", CatalogScenes::planCommitCancel);
            case EVEN_HEAT -> of(lesson, SceneKit.Layout.FORGE, "Even heat", CatalogScenes::evenHeat);
            case OVERHEAT_AND_SCALE ->
                of(lesson, SceneKit.Layout.FORGE, "Too cold, uneven, too hot", CatalogScenes::overheatAndScale);
            case DRAW_AND_TRANSPORT ->
                of(lesson, SceneKit.Layout.FORGE_ANVIL, "Draw and carry", CatalogScenes::drawAndTransport);
            case ANVIL_BASICS ->
                of(lesson, SceneKit.Layout.FORGE_ANVIL, "Working the anvil", CatalogScenes::anvilBasics);
            case TURN_AND_REHEAT ->
                of(lesson, SceneKit.Layout.FORGE_ANVIL, "Turn it over, reheat it", CatalogScenes::turnAndReheat);
            case MARKS_AND_RECOVERY ->
                of(lesson, SceneKit.Layout.FORGE_ANVIL, "Marks and clean blows", CatalogScenes::marksAndRecovery);
            case QUENCH -> of(lesson, SceneKit.Layout.ANVIL_TROUGH, "The quench", CatalogScenes::quench);
            case QUENCH_INTERRUPTIONS ->
                of(lesson, SceneKit.Layout.ANVIL_TROUGH, "Interrupted quenches", CatalogScenes::quenchInterruptions);
            case FITTING -> of(lesson, SceneKit.Layout.ANVIL_TROUGH, "Fitting components", CatalogScenes::fitting);
            case GRINDSTONE -> of(lesson, SceneKit.Layout.GRINDSTONE, "The grindstone", CatalogScenes::grindstone);
            case QUALITY_AND_MARK ->
                of(lesson, SceneKit.Layout.FORGE_ANVIL, "Quality and the maker's mark", CatalogScenes::qualityAndMark);
            case RECYCLE_AND_CAST ->
                of(lesson, SceneKit.Layout.FORGE, "Recycle and cast", CatalogScenes::recycleAndCast);
            case TOOL_TIERS -> of(lesson, SceneKit.Layout.FORGE_ANVIL, "Tool tiers", CatalogScenes::toolTiers);
            case WORK_VIEWS_AND_CONTROLS ->
                of(lesson, SceneKit.Layout.FORGE_ANVIL, "Work views and keys", CatalogScenes::workViews);
            case SHARED_WORKSHOP ->
                of(lesson, SceneKit.Layout.FORGE_ANVIL, "Two smiths, one workshop", CatalogScenes::sharedWorkshop);
            case INTERRUPTED_WORK ->
                of(lesson, SceneKit.Layout.FORGE_ANVIL, "Interrupted work", CatalogScenes::interruptedWork);
            case AUTOMATION_BOUNDARIES ->
                of(lesson, SceneKit.Layout.AUTOMATION, "What automation can do", CatalogScenes::automation);
            case RECIPE_ROUTES -> of(lesson, SceneKit.Layout.FORGE, "Where a recipe goes", CatalogScenes::recipeRoutes);
            case NETHERITE -> of(lesson, SceneKit.Layout.FORGE, "Netherite", CatalogScenes::netherite);
            case EPIC_KNIGHTS_UPGRADES ->
                of(lesson, SceneKit.Layout.FORGE_ANVIL, "Epic Knights upgrades", CatalogScenes::epicKnights);
            default -> throw new IllegalArgumentException("not a catalog lesson: " + lesson);
        };
    }

    /**
     * The same layout goes both into the TutorialScene and into board(), so the board is built for
     * exactly the stage the scene declares.
     */
    private static TutorialScene of(Lessons lesson, SceneKit.Layout layout, String title, Consumer<SceneKit> program) {
        return new TutorialScene(layout, SceneKit.board(lesson, layout, title, program));
    }

    /** The example most scenes walk through: the iron sword. */
    private static TutorialExamples.Example sword() {
        // Every call returns the same prepared example, so scenes that call sword() more than once
        // work on equal data.
        return TutorialExamples.ironSword();
    }

    // --- Targets ------------------------------------------------------------

    private static Vec3 tray(SceneKit k) {
        // Target points are world positions inside a station block, offset by a StationLayout
        // constant. Captions and outlines anchor to them so they sit on the part they describe.
        return k.part(k.forge, StationLayout.TRAY_CENTER);
    }

    private static Vec3 bellows(SceneKit k) {
        return k.part(k.forge, StationLayout.BELLOWS_HANDLE);
    }

    private static Vec3 rest(SceneKit k) {
        return k.part(k.forge, StationLayout.REST_CENTER);
    }

    private static Vec3 basin(SceneKit k) {
        // The offset is a fraction of a block: 11/16 up and 11/16 back. That falls inside the
        // basin box marked in forgeTargets (x 3 to 13, y 9.5 to 13, z 7.5 to 15 sixteenths), with
        // x 0.5 being 8/16.
        return k.part(k.forge, new Vec3(0.5, 11.0 / 16.0, 11.0 / 16.0));
    }

    private static Vec3 firebox(SceneKit k) {
        // 8/16 across, 2.5/16 up and 1/16 deep lies inside the firebox box marked in forgeTargets
        // (x 3.5 to 12.5, y 0 to 4.5, z 0 to 4 sixteenths), low at the front.
        return k.part(k.forge, new Vec3(0.5, 2.5 / 16.0, 1.0 / 16.0));
    }

    private static Vec3 book(SceneKit k) {
        return k.part(k.forge, StationLayout.BOOK_CENTER);
    }

    static Vec3 anvilFace(SceneKit k) {
        // Not private, so other scene code in this package can anchor text to the anvil's work
        // centre.
        return k.part(k.anvil, StationLayout.ANVIL_WORK_CENTER);
    }

    static Vec3 water(SceneKit k) {
        return k.part(k.trough, StationLayout.TROUGH_CENTER);
    }

    /** Melt the given units of metal and light the fire, so later beats start hot. */
    private static void readyForge(SceneKit k, int units) {
        // Metal is made molten before the fire is set lit, so the scene opens with both already
        // done. The units normally come from the example, so the basin holds what the plan will
        // reserve.
        k.molten(units);
        // The stack passed to fire() is the fuel shown in the firebox. The true argument marks it
        // lit; fuelAndIgnition passes false to show it unlit first.
        k.fire(new ItemStack(Items.f_42413_, 8), true);
    }

    /** Pump the bellows the given number of strokes, one every {@link #PUMP_GAP} ticks. */
    private static void pump(SceneKit k, SceneKit.Actor smith, int strokes) {
        // Each stroke starts the clip, waits until its contact tick, applies the pump to the
        // forge, then waits out the rest of PUMP_GAP. The air arrives on the animation's contact
        // frame, not at the start of the swing. This keeps a 14-tick rhythm only while the clip's
        // contact tick is no later than PUMP_GAP.
        for (int i = 0; i < strokes; i++) {
            smith.play(SmithClip.BELLOWS_PUMP, TONGS);
            k.idle(SmithClip.BELLOWS_PUMP.contact);
            k.pump();
            k.idle(PUMP_GAP - SmithClip.BELLOWS_PUMP.contact);
        }
    }

    // --- Modules ------------------------------------------------------------

    private static void firstWorkshop(SceneKit k) {
        // Walks one smith through the station order of a whole job: forge, anvil, trough, back to
        // the anvil, then the grindstone. Each stop gets a green outline and a short label.
        k.showStations();
        k.say(70, k.top(k.forge), "The forge melts metal and heats the billet");
        k.say(70, k.top(k.anvil), "The anvil shapes the hot piece, and fits its components");
        k.say(70, k.top(k.trough), "The trough quenches the shaped piece");
        k.say(70, k.top(k.grindstone), "The grindstone refines finished pieces");
        // The actor starts off to one side, not at a station stand, so its first goTo shows the
        // walk to the forge.
        SceneKit.Actor smith = k.actor(new Vec3(4.5, 1.0, 0.6), SceneKit.hammer(), SceneKit.tongs());
        k.say(80, new Vec3(4.5, 2.6, 0.6),
                "Tongs carry hot metal; a hammer does the shaping. Keep both at hand");
        k.note(90, "Leave a step of room in front of each station: you work from there. "
                + "This layout is a suggestion, not a rule");

        smith.goTo(k.forge, 30);
        k.outline(k.forge, PonderPalette.GREEN, 50);
        k.tell(50, k.top(k.forge), "Melt and heat");
        k.idle(40);

        smith.goTo(k.anvil, 25);
        k.outline(k.anvil, PonderPalette.GREEN, 50);
        k.tell(50, k.top(k.anvil), "Shape");
        k.idle(40);

        smith.goTo(k.trough, 25);
        k.outline(k.trough, PonderPalette.GREEN, 50);
        k.tell(50, k.top(k.trough), "Quench");
        k.idle(40);

        // The second anvil visit has no outline: the anvil was highlighted already, and only its
        // second role, fitting and collecting, is named.
        smith.goTo(k.anvil, 25);
        k.tell(50, k.top(k.anvil), "Fit and collect");
        k.idle(40);

        smith.goTo(k.grindstone, 40);
        k.outline(k.grindstone, PonderPalette.GREEN, 50);
        k.tell(50, k.top(k.grindstone), "Refine, whenever you like");
        k.idle(60);
    }

    /**
     * The complete iron sword route, in the order the handlers need it: deposit and melt, light,
     * pin the plan, commit, pump and turn, draw, shape, quench, fit, collect. Later steps rely on
     * earlier ones, for example there is no billet to turn before commit.
     */
    private static void firstSword(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        k.example();
        SceneKit.Actor smith = k.actor(k.stand(k.forge), SceneKit.hammer(), SceneKit.tongs());
        smith.ready(SmithClip.READY_FORGE);

        // Two ingot stacks are deposited, then molten() sets the example's required units. The
        // basin shows the solid deposit before it shows molten metal.
        k.deposits(new ItemStack(Items.f_42416_, 2), MaterialUnits.INGOT);
        k.say(70, basin(k), "Put two iron ingots in the basin at the back of the forge");
        k.fire(new ItemStack(Items.f_42413_, 8), true);
        k.say(70, firebox(k), "Fuel goes in the firebox; light it with an igniter");
        k.molten(sword.units());
        k.say(70, basin(k), "When the basin glows, the metal is molten");

        smith.act(SmithClip.PLACE, TONGS);
        // The plan is set straight on the forge block entity at the moment the PLACE clip ends, so
        // the book shows the sword's recipe.
        k.at(k.forge, SmithsForgeBlockEntity.class, f -> f.setPlan(sword.recipe()));
        k.say(80, book(k), "Pin the iron sword in the pattern book on the rim: planning costs nothing");

        // The int given to job() and forged() changes per scene. Here 2500 starts the billet for
        // heating, and 6400 below is the state the anvil and the quench use.
        ForgeJob job = sword.job(2500);
        smith.act(SmithClip.COMMIT, TONGS);
        k.commit(job);
        k.say(90, tray(k), "Commit with empty tongs at the billet tray: the metal and the stick are reserved");

        k.tell(90, bellows(k), "Pump the bellows: the air drives the fire hotter");
        // Four, four, four and three strokes with a turn between each run: 15 strokes, or 210
        // ticks of pumping. evenHeat repeats this same rhythm and zone order.
        pump(k, smith, 4);
        smith.act(SmithClip.TURN_BILLET, TONGS);
        k.turnBillet(0);
        k.tell(80, tray(k), "Turn the billet along the tray so both ends get their share");
        pump(k, smith, 4);
        smith.act(SmithClip.TURN_BILLET, TONGS);
        k.turnBillet(2);
        pump(k, smith, 4);
        smith.act(SmithClip.TURN_BILLET, TONGS);
        k.turnBillet(1);
        pump(k, smith, 3);

        k.say(70, tray(k), "Draw when even the coolest zone is workable");
        // Playing the clip and waiting for its contact tick before drawToTongs makes the billet
        // leave the tray as the tongs close. The last wait covers the rest of the clip plus 4
        // ticks so CARRY does not cut it short.
        smith.play(SmithClip.DRAW, TONGS);
        k.idle(SmithClip.DRAW.contact);
        k.drawToTongs(smith, SceneKit.hammer());
        k.idle(SmithClip.DRAW.length - SmithClip.DRAW.contact + 4);

        // CARRY is set before goTo so the smith walks with the carrying pose; the station ready
        // pose replaces it on arrival.
        smith.ready(SmithClip.CARRY);
        smith.goTo(k.anvil, 25);
        smith.ready(SmithClip.READY_ANVIL);
        smith.play(SmithClip.PLACE, TONGS);
        k.idle(SmithClip.PLACE.contact);
        k.placeOnAnvil(smith, SceneKit.hammer());
        k.idle(6);

        k.tell(80, anvilFace(k), "Strike the chalk-marked parts, in order, while the piece is hot");
        // k.work runs 12 strikes toward the sword.forged(6400) state. The true flag is passed
        // through as SceneKit defines it.
        k.work(smith, sword.forged(6400), 12, true);
        k.good(60, anvilFace(k), "Shaped: every part is done");

        smith.play(SmithClip.TAKE, TONGS);
        k.idle(SmithClip.TAKE.contact);
        k.takeFromAnvil(smith, SceneKit.hammer());
        k.idle(6);
        smith.ready(SmithClip.CARRY);
        // The trough gets one unit of water before the smith arrives, so the quench beat has water
        // to use.
        k.water(1);
        smith.goTo(k.trough, 25);
        smith.ready(SmithClip.READY_TROUGH);
        // The quench time is predicted from sword.forged(6400), the same data passed to work, and
        // that sets how long quenchOnce holds the piece under.
        quenchOnce(k, smith, SceneKit.hammer(), sword.forged(6400));
        smith.ready(SmithClip.CARRY);

        smith.goTo(k.anvil, 25);
        smith.ready(SmithClip.READY_ANVIL);
        smith.play(SmithClip.PLACE, TONGS);
        k.idle(SmithClip.PLACE.contact);
        k.placeOnAnvil(smith, SceneKit.hammer());
        k.idle(10);
        k.tell(70, anvilFace(k), "Fit the grip it reserved: use the anvil with an empty hand");
        smith.act(SmithClip.FIT, HAMMER);
        // Index 0 is the first reserved component, the grip named in the caption; a success effect
        // follows on the anvil.
        k.fit(0);
        k.success(k.anvil);
        k.idle(50);

        smith.play(SmithClip.COLLECT, TONGS);
        k.idle(SmithClip.COLLECT.contact);
        // COLLECT waits for its contact tick before the finished piece moves into the smith's
        // hand.
        k.collectToHand(smith);
        k.good(70, k.top(k.anvil),
                "Collect your sword. Its grade comes from how well it was heated, shaped and quenched");
    }

    /** Lower the carried piece under the water and lift it out. */
    static void quenchOnce(SceneKit k, SceneKit.Actor smith, ItemStack main, WorkpieceData predicted) {
        smith.play(SmithClip.QUENCH_LOWER, TONGS);
        k.lowerCarried(smith, main);
        k.idle(10);
        // immerse() comes 10 ticks after the lower clip starts, so the piece meets the water
        // partway down, as the waterline caption says.
        k.immerse();
        smith.ready(SmithClip.QUENCH_HOLD);
        k.say(Math.max(quenchTicks(predicted) - 4, 60), water(k),
                "Lowered through the waterline it hisses: keep it under");
        smith.play(SmithClip.QUENCH_LIFT, TONGS);
        k.idle(SmithClip.QUENCH_LIFT.contact);
        // The lift waits for the clip's contact tick, so the piece rises out of the water with the
        // tongs.
        k.liftToTongs(smith, main);
        k.say(60, water(k), "When the hiss settles and the steam clears, lift it out");
    }

    /**
     * Outlines each forge part in turn and names it. The boxes here are the same regions that
     * basin(), firebox(), tray(), bellows(), rest() and book() point into.
     */
    private static void forgeTargets(SceneKit k) {
        k.showStations();
        // The main hand is empty (ItemStack.f_41583_, the empty stack) because this scene only
        // points at parts.
        SceneKit.Actor smith = k.actor(k.stand(k.forge), ItemStack.f_41583_, SceneKit.tongs());
        smith.ready(SmithClip.READY_FORGE);

        // Part boxes, in sixteenths of a block.
        k.markPart(k.forge, 3, 9.5, 7.5, 13, 13, 15, PonderPalette.WHITE, 70);
        k.say(70, basin(k), "Basin: metal goes in here");
        k.markPart(k.forge, 3.5, 0, 0, 12.5, 4.5, 4, PonderPalette.WHITE, 70);
        k.say(70, firebox(k), "Firebox: fuel, the fire, and taking back unburnt fuel");
        k.markPart(k.forge, 4, 9.5, 3.5, 12, 11.5, 6.5, PonderPalette.WHITE, 70);
        k.say(70, tray(k), "Billet tray: commit, turn and draw with tongs");
        k.markPart(k.forge, 12.5, 0, 0, 16, 9.5, 9.5, PonderPalette.WHITE, 70);
        k.say(70, bellows(k), "Bellows: pump for air");
        // A single stroke played with act, not pump(), because it only shows what the bellows does
        // and no rhythm is needed.
        smith.act(SmithClip.BELLOWS_PUMP, TONGS);
        k.pump();
        k.markPart(k.forge, 3.5, 4.5, 0, 12.5, 9.5, 4, PonderPalette.WHITE, 70);
        k.say(70, rest(k), "Reheat rest: a piece from the anvil warms here, its work kept");
        k.markPart(k.forge, 0, 9.5, 0, 3, 14, 9, PonderPalette.WHITE, 70);
        k.say(70, book(k), "Pattern book: plan what to make");

        k.note(80, "In a work view, point at a part or pick it with the arrow keys; "
                + "the hand nearer the part does the work");
    }

    /**
     * Shows the fuel cycle in order: fuel unlit, lighting with an igniter, taking unburnt fuel
     * back, then lava as the alternative.
     */
    private static void fuelAndIgnition(SceneKit k) {
        k.showStations();
        k.deposits(new ItemStack(Items.f_42416_, 1), MaterialUnits.INGOT);
        SceneKit.Actor smith = k.actor(k.stand(k.forge),
                new ItemStack(Items.f_42413_, 4), ItemStack.f_41583_);
        smith.ready(SmithClip.READY_FORGE);

        smith.act(SmithClip.PLACE_LOW);
        // fire(..., false) shows fuel in the firebox before lighting; the following call with the
        // same stack and true shows it lit.
        k.fire(new ItemStack(Items.f_42413_, 4), false);
        k.say(70, firebox(k), "Right-click the lower half with fuel");
        // The held stack changes to the igniter before the second PLACE_LOW, so the click that
        // lights the fire is made with it.
        smith.hold(new ItemStack(Items.f_42409_));
        k.idle(10);
        smith.act(SmithClip.PLACE_LOW);
        k.fire(new ItemStack(Items.f_42413_, 4), true);
        k.say(80, firebox(k), "Light it with an igniter. It burns while there is something to heat");
        k.note(80, "Between heats the fire banks for a while, then goes out; new work lights it again");

        // Taking fuel back: sneak-use with an empty hand returns unburnt fuel.
        k.fire(new ItemStack(Items.f_42413_, 3), false);
        k.idle(10);
        smith.hold(ItemStack.f_41583_);
        smith.act(SmithClip.TAKE_LOW);
        // The forge's Fuel tag is overwritten with the saved empty stack, so the firebox shows
        // nothing after the take.
        k.nbt(k.forge, SmithsForgeBlockEntity.class,
                t -> t.m_128365_("Fuel", ItemStack.f_41583_.m_41739_(new CompoundTag())));
        k.say(70, firebox(k), "Sneak-use with an empty hand to take back fuel that is not burning");

        // Lava: no igniter, and an empty bucket scoops it back.
        smith.hold(new ItemStack(Items.f_42448_));
        k.idle(10);
        smith.act(SmithClip.PLACE_LOW);
        smith.hold(new ItemStack(Items.f_42446_));
        k.lava(SmithsForgeBlockEntity.LAVA_BUCKET_TICKS);
        k.say(80, firebox(k), "Lava is different: it heats straight away, with no igniter");
        k.say(70, firebox(k), "An empty bucket scoops a full bucket back out");
    }

    /**
     * Adds up units from three deposit sizes, refuses a second metal family, melts, then casts.
     * The captions match the running total: 1 + 9 + 81 = 91.
     */
    private static void materialsAndUnits(SceneKit k) {
        k.showStations();
        k.example();
        SceneKit.Actor smith = k.actor(k.stand(k.forge),
                new ItemStack(Items.f_42749_), ItemStack.f_41583_);
        smith.ready(SmithClip.READY_FORGE);

        smith.act(SmithClip.PLACE);
        // deposits() pairs each stack with its unit value: 1 for the nugget, MaterialUnits.INGOT
        // for the ingot, 81 for the storage block.
        k.deposits(new ItemStack(Items.f_42749_), 1);
        k.say(60, basin(k), "A nugget is 1 unit");

        smith.hold(new ItemStack(Items.f_42416_));
        smith.act(SmithClip.PLACE);
        k.deposits(new ItemStack(Items.f_42416_), MaterialUnits.INGOT);
        k.say(60, basin(k), "An ingot or raw ore is 9");

        smith.hold(new ItemStack(Items.f_41913_));
        smith.act(SmithClip.PLACE);
        k.deposits(new ItemStack(Items.f_41913_), 81);
        k.say(60, basin(k), "A storage block is 81");

        // One metal family per forge.
        smith.hold(new ItemStack(Items.f_42417_));
        // REFUSE shows the rejection with a red outline; the basin state is left as it was, and
        // the hand is emptied afterwards.
        smith.act(SmithClip.REFUSE);
        k.outline(k.forge, PonderPalette.RED, 60);
        k.warn(80, basin(k), "One metal family per forge: gold is refused while it holds iron");
        smith.hold(ItemStack.f_41583_);

        k.fire(new ItemStack(Items.f_42413_, 8), true);
        // 91 is exactly the sum of the three deposits, so the molten amount matches what went in.
        k.molten(91);
        k.say(70, basin(k), "Melted, it is 91 units of iron");

        k.idle(10);
        // Casting 81 units at the 9 units per ingot the caption states gives the 9 ingots spawned
        // next. That leaves 10 units in the basin, which the closing caption describes as staying
        // molten.
        k.at(k.forge, SmithsForgeBlockEntity.class, f -> f.castUnits(81));
        // The item entity appears just above and in front of the forge top with a small upward
        // push, so the cast ingots look thrown out of the basin.
        k.scene.world().createItemEntity(k.top(k.forge).m_82520_(0, 0.3, 0.4), new Vec3(0, 0.25, 0.1),
                new ItemStack(Items.f_42416_, 9));
        k.say(90, basin(k), "Cast free metal back into ingots from the pattern book's Cast panel: 9 units each");
        k.say(80, basin(k), "What does not make a whole ingot stays molten, ready for the next piece");
    }

    /**
     * Shows that pinning costs nothing, that committing reserves metal and components, and that
     * cancelling needs two sneak-uses before the job is cleared.
     */
    private static void planCommitCancel(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        readyForge(k, sword.units());
        SceneKit.Actor smith = k.actor(k.stand(k.forge), ItemStack.f_41583_, SceneKit.tongs());
        smith.ready(SmithClip.READY_FORGE);

        smith.act(SmithClip.PLACE);
        k.at(k.forge, SmithsForgeBlockEntity.class, f -> f.setPlan(sword.recipe()));
        k.say(80, book(k), "Pin a pattern in the book on the rim. Pinning spends nothing");
        k.note(70, "A pattern you cannot make yet is listed dimmed, with what it still needs");

        smith.act(SmithClip.COMMIT, TONGS);
        // commit() puts the job's billet on the tray; cancelJob below is called on the same forge.
        k.commit(sword.job(2500));
        k.say(90, tray(k), "Committing reserves the metal and the exact components; the billet appears on the tray");

        // Two CANCEL clips are played, for the first press and the confirm, but cancelJob runs
        // only once, after the second, like the two-step confirm in the captions.
        smith.act(SmithClip.CANCEL);
        k.say(60, tray(k), "Changed your mind? Before the billet is drawn, sneak-use the tray with an empty hand");
        smith.act(SmithClip.CANCEL);
        k.at(k.forge, SmithsForgeBlockEntity.class, SmithsForgeBlockEntity::cancelJob);
        // The spawned item stands for the reserved component coming back, with a small push away
        // from the tray.
        k.scene.world().createItemEntity(tray(k).m_82520_(0, 0.2, 0.3), new Vec3(0, 0.2, 0.08),
                new ItemStack(Items.f_42398_));
        k.say(90, tray(k), "...twice, to confirm. The metal is free again and the components come back, once");
    }

    /**
     * Outlines the three tray zones, then pumps and turns with the same rhythm as firstSword, so
     * the heat can be watched spreading across the zones.
     */
    private static void evenHeat(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        readyForge(k, sword.units());
        // The job is committed before the actor appears, so the billet is already on the tray when
        // the scene opens.
        k.commit(sword.job(2500));
        SceneKit.Actor smith = k.actor(k.stand(k.forge), ItemStack.f_41583_, SceneKit.tongs());
        smith.ready(SmithClip.READY_FORGE);

        // Three zones lie along the tray.
        for (int z = 0; z < 3; z++) {
            Vec3 c = k.part(k.forge, StationLayout.trayZone(1, z));
            // Each zone uses its own slot key, "zone0" to "zone2", so all three outlines show
            // together instead of replacing one another.
            k.scene.overlay().chaseBoundingBoxOutline(PonderPalette.WHITE, "zone" + z,
                    new AABB(
                            c.m_82520_(-0.09, -0.03, -0.06), c.m_82520_(0.09, 0.05, 0.06)), 70);
        }
        k.say(80, tray(k), "The billet has three zones, each with its own heat. The middle of the tray is hottest");
        k.say(60, firebox(k), "A lit fire alone only brings it to a low working heat");
        k.tell(80, bellows(k), "Each bellows stroke drives the fire hotter for a few seconds");

        pump(k, smith, 4);
        smith.act(SmithClip.TURN_BILLET, TONGS);
        k.turnBillet(0);
        k.tell(80, tray(k), "Turn the billet along the tray so both ends get their share");
        pump(k, smith, 4);
        smith.act(SmithClip.TURN_BILLET, TONGS);
        k.turnBillet(2);
        pump(k, smith, 4);
        smith.act(SmithClip.TURN_BILLET, TONGS);
        k.turnBillet(1);
        pump(k, smith, 3);

        k.say(80, tray(k), "Dark, red, cherry, orange, yellow: the status names the heat in words too");
        k.good(80, tray(k), "Draw once the coolest zone is workable; ideal across all three is best");
    }

    /**
     * Three billets are committed one after another to show the three failure states: too cold,
     * uneven and too hot. The last ends with the fire out and the air at zero.
     */
    private static void overheatAndScale(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        readyForge(k, sword.units());
        // 3000 is the lowest of the job values here, the one the scene shows refused at the draw.
        ForgeJob cold = sword.job(3000);
        k.commit(cold);
        SceneKit.Actor smith = k.actor(k.stand(k.forge), ItemStack.f_41583_, SceneKit.tongs());
        smith.ready(SmithClip.READY_FORGE);

        smith.act(SmithClip.REFUSE, TONGS);
        k.warn(80, tray(k), "Too cold: the billet cannot be drawn until its coolest zone is workable");

        // Uneven: one end lags the others, but the draw goes ahead.
        ForgeJob uneven = sword.job(6000);
        // The per-zone heat is set by hand after job() builds it. The middle zone (7000) runs well
        // ahead of the ends (4200 and 5000), so the first zone is the one lagging.
        uneven.heat = new int[] {4200, 7000, 5000};
        k.commit(uneven);
        k.warn(90, tray(k), "Uneven: one end lags. It still draws, but heats worse, and that is recorded");
        smith.act(SmithClip.TURN_BILLET, TONGS);
        k.turnBillet(0);
        k.say(70, tray(k), "Turn it so the cool end sits in the hottest middle");

        ForgeJob hot = sword.job(8800);
        // Scale is set on the job directly so the too-hot billet already shows scale when
        // committed.
        hot.scale = 300;
        k.commit(hot);
        k.warn(90, tray(k), "Too hot: above the bands the metal builds scale, which costs quality");
        k.note(90, "Left far too hot, it can burn and become Faulty, if this server allows burning "
                + "(the guide shows this server's rule)");
        k.lit(false);
        // The fire is set unlit and the forge's Air tag is zeroed, so the correction shown is
        // "stop pumping" with no bellows boost left.
        k.nbt(k.forge, SmithsForgeBlockEntity.class, t -> t.m_128405_("Air", 0));
        k.say(80, tray(k), "Correct it: stop pumping and let it come down into the band, then draw");
        k.note(70, "Hammering knocks some scale off again");
    }

    /**
     * One piece makes a full loop: drawn from the tray at the example's IDEAL value, carried to
     * the anvil, set down, picked up, and carried back to the forge's rest. Each transfer waits
     * for its clip's contact tick.
     */
    private static void drawAndTransport(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        readyForge(k, sword.units());
        k.commit(sword.job(TutorialExamples.IDEAL));
        SceneKit.Actor smith = k.actor(k.stand(k.forge), SceneKit.hammer(), SceneKit.tongs());
        smith.ready(SmithClip.READY_FORGE);

        smith.play(SmithClip.DRAW, TONGS);
        k.idle(SmithClip.DRAW.contact);
        k.drawToTongs(smith, SceneKit.hammer());
        k.say(80, tray(k), "Empty tongs close around the billet and draw it: now it is a workpiece");

        smith.ready(SmithClip.CARRY);
        smith.goTo(k.anvil, 30);
        // The caption is placed at a fixed point between the stations, where the smith walks, not
        // on a station.
        k.say(80, new Vec3(3.5, 2.4, 1.1), "Carried, it keeps its progress. It cools in the air while you carry it");

        smith.ready(SmithClip.READY_ANVIL);
        smith.play(SmithClip.PLACE, TONGS);
        k.idle(SmithClip.PLACE.contact);
        k.placeOnAnvil(smith, SceneKit.hammer());
        // A single item makes the trip; the caption's "never a copy" fits that one piece being
        // passed between tongs, anvil and rest.
        k.say(70, anvilFace(k), "Loaded tongs set it down on the anvil; empty tongs pick it up again");

        smith.play(SmithClip.TAKE, TONGS);
        k.idle(SmithClip.TAKE.contact);
        k.takeFromAnvil(smith, SceneKit.hammer());
        k.idle(6);

        // Back to the forge's rest, to reheat.
        smith.ready(SmithClip.CARRY);
        smith.goTo(k.forge, 30);
        smith.ready(SmithClip.READY_FORGE);
        smith.play(SmithClip.PLACE_LOW, TONGS);
        k.idle(SmithClip.PLACE_LOW.contact);
        k.placeOnRest(smith, SceneKit.hammer());
        // PLACE_LOW is used at the rest rather than PLACE, which fits the rest's lower position on
        // the forge.
        k.say(80, rest(k), "The forge's rest takes it too, to reheat. Wherever it goes, it is one piece, never a copy");
    }

    /**
     * Starts with a piece already on the anvil at 7200 and shows two refused strikes before
     * accepted ones, so the reasons for refusal come before clean work.
     */
    private static void anvilBasics(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        k.example();
        WorkpieceData piece = sword.forged(7200);
        k.onAnvil(piece);
        SceneKit.Actor smith = k.actor(k.stand(k.anvil), SceneKit.hammer(), SceneKit.tongs());
        smith.ready(SmithClip.READY_ANVIL);

        k.say(80, anvilFace(k), "Chalk marks outline what is left to do. Aim at a marked part and strike");

        // The refusals the rules produce, shown as the actions they are.
        int blade = piece.process().profile.operationIndex("draw_blade");
        int point = piece.process().profile.operationIndex("set_point");
        int edge = piece.process().profile.operationIndex("dress_edge");

        smith.act(SmithClip.STRIKE_LIGHT);
        // Each k.strike is given the outcome to show; a refused strike has no sparks, while
        // accepted ones call k.sparks.
        k.strike(point, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.NEEDS_PREREQUISITE);
        k.warn(80, anvilFace(k), "Refused: the point needs its blade drawn first. The message says why");

        smith.act(SmithClip.STRIKE_LIGHT);
        k.strike(edge, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.WRONG_FACE);
        k.warn(70, anvilFace(k), "Refused: the edge is on the other face");

        smith.play(SmithClip.STRIKE_LIGHT);
        k.idle(SmithClip.STRIKE_LIGHT.contact);
        k.strike(blade, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.ACCEPTED);
        k.sparks(k.anvil);
        k.idle(10);
        k.say(70, anvilFace(k), "A light blow: clean work on any part");

        // Two heavy blows on the blade, each waiting the rest of its clip plus 4 ticks, so they
        // play one after another without overlap.
        for (int i = 0; i < 2; i++) {
            smith.play(SmithClip.STRIKE_HEAVY);
            k.idle(SmithClip.STRIKE_HEAVY.contact);
            k.strike(blade, ShapingRules.Strength.HEAVY, ShapingRules.Outcome.ACCEPTED);
            k.sparks(k.anvil);
            k.idle(SmithClip.STRIKE_HEAVY.length - SmithClip.STRIKE_HEAVY.contact + 4);
        }
        k.say(90, anvilFace(k), "Hold the heavy-blow key for rough work like drawing: it moves more metal, but mars finishing work");
        k.note(80, "Where inside the part you hit does not matter; the right part, in order, at the right heat does");
    }

    /**
     * Shows the reheat loop: a too-cold strike, a trip to the rest, six pump strokes, and a return
     * to the anvil. The forge is readied first so the rest has heat to give.
     */
    private static void turnAndReheat(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        readyForge(k, sword.units());
        // 4400 is the value the scene pairs with the TOO_COLD outcome below.
        WorkpieceData cooling = sword.forged(4400);
        k.onAnvil(cooling);
        SceneKit.Actor smith = k.actor(k.stand(k.anvil), SceneKit.hammer(), SceneKit.tongs());
        smith.ready(SmithClip.READY_ANVIL);

        // Too cold: the blow is refused, and the piece is taken back to the forge.
        int blade = cooling.process().profile.operationIndex("draw_blade");
        int edge = cooling.process().profile.operationIndex("dress_edge");
        smith.act(SmithClip.STRIKE_LIGHT);
        k.strike(blade, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.TOO_COLD);
        k.warn(80, anvilFace(k), "Too cold: below its workable heat the metal does not move");

        smith.play(SmithClip.TAKE, TONGS);
        k.idle(SmithClip.TAKE.contact);
        k.takeFromAnvil(smith, SceneKit.hammer());
        smith.ready(SmithClip.CARRY);
        smith.goTo(k.forge, 30);
        smith.ready(SmithClip.READY_FORGE);
        smith.play(SmithClip.PLACE_LOW, TONGS);
        k.idle(SmithClip.PLACE_LOW.contact);
        k.placeOnRest(smith, SceneKit.hammer());
        k.say(80, rest(k), "Put it on the forge's reheat rest. All its shaping stays");

        // Six strokes take 84 ticks, and the extra 30 ticks of idle give the rest time to show the
        // heat.
        pump(k, smith, 6);
        k.idle(30);
        smith.play(SmithClip.TAKE_LOW, TONGS);
        k.idle(SmithClip.TAKE_LOW.contact);
        k.takeFromRest(smith, SceneKit.hammer());
        smith.ready(SmithClip.CARRY);
        smith.goTo(k.anvil, 30);
        smith.ready(SmithClip.READY_ANVIL);
        smith.play(SmithClip.PLACE, TONGS);
        k.idle(SmithClip.PLACE.contact);
        k.placeOnAnvil(smith, SceneKit.hammer());
        k.say(70, anvilFace(k), "Back on the anvil, hot again, with its work intact");

        smith.play(SmithClip.STRIKE_LIGHT);
        k.idle(SmithClip.STRIKE_LIGHT.contact);
        k.strike(blade, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.ACCEPTED);
        k.sparks(k.anvil);
        k.idle(10);

        // After the accepted blade strike, the edge is still refused for being on the other face,
        // which leads into the flip.
        smith.act(SmithClip.STRIKE_LIGHT);
        k.strike(edge, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.WRONG_FACE);
        k.warn(70, anvilFace(k), "This part is on the other face");
        smith.act(SmithClip.FLIP, TONGS);
        k.turnPiece();
        k.say(80, anvilFace(k), "Turn it over with the flip key or a use-click");
    }

    /**
     * Builds a tang that is already finished, then shows over-working it and smoothing the marks
     * out with corrected light blows.
     */
    private static void marksAndRecovery(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        // The tang is given its work until it is saturated, then over-worked.
        WorkpieceData piece = sword.forged(7100);
        int tang = piece.process().profile.operationIndex("form_tang");
        WorkpieceData done = piece;
        // Strikes the tang until its operation reports complete, stopping after 20 strikes at
        // most, so the loop always ends. If 20 accepted strikes do not complete it, the piece is
        // used as it is.
        for (int i = 0; !done.process().complete(tang) && i < 20; i++) {
            done = TutorialExamples.strike(done, tang, ShapingRules.Strength.NORMAL, 7100,
                    ShapingRules.Outcome.ACCEPTED);
        }
        k.onAnvil(done);
        SceneKit.Actor smith = k.actor(k.stand(k.anvil), SceneKit.hammer(), SceneKit.tongs());
        smith.ready(SmithClip.READY_ANVIL);
        k.tell(60, anvilFace(k), "The tang is done: its work is saturated");

        k.idle(30);
        for (int i = 0; i < 2; i++) {
            smith.play(SmithClip.STRIKE_HEAVY);
            k.idle(SmithClip.STRIKE_HEAVY.contact);
            // Both heavy blows are given the OVERWORKED outcome; there are no sparks on these,
            // while the corrected blows below have them.
            k.strike(tang, ShapingRules.Strength.HEAVY, ShapingRules.Outcome.OVERWORKED);
            k.idle(SmithClip.STRIKE_HEAVY.length - SmithClip.STRIKE_HEAVY.contact + 4);
        }
        k.flag(80, anvilFace(k), "More blows there only leave marks, and marks cost quality");

        k.idle(40);
        for (int i = 0; i < 2; i++) {
            smith.play(SmithClip.STRIKE_LIGHT);
            k.idle(SmithClip.STRIKE_LIGHT.contact);
            k.strike(tang, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.CORRECTED);
            k.sparks(k.anvil);
            k.idle(SmithClip.STRIKE_LIGHT.length - SmithClip.STRIKE_LIGHT.contact + 4);
        }
        k.good(90, anvilFace(k), "A few clean, light blows at the ideal heat smooth the marks out again");
        k.note(70, "A heavy blow on finishing work leaves marks too");
    }

    /**
     * Runs every shaping operation on the sword at the given heat; the empty callback means
     * nothing extra happens per operation.
     */
    private static WorkpieceData shapedSword(int heat) {
        return TutorialExamples.shapeAll(sword().forged(heat), heat, (p, op) -> {
        });
    }

    /**
     * Uses the same QuenchRules duration and server multiplier as the trough handlers, so scene
     * timings follow a server's configured multiplier.
     */
    private static int quenchTicks(WorkpieceData piece) {
        return QuenchRules.duration(piece.process(), ServerConfig.get(ServerConfig.TROUGH_QUENCH_TIME_MULTIPLIER));
    }

    /**
     * Opens with the shaped sword already in the smith's tongs, fills the trough with one bucket,
     * and runs a single clean quench.
     */
    private static void quench(SceneKit k) {
        WorkpieceData shaped = shapedSword(6800);
        k.showStations();
        SceneKit.Actor smith = k.actor(k.stand(k.trough),
                new ItemStack(Items.f_42447_), SceneKit.tongs(shaped));
        // carry() places the shaped piece in the actor's tongs in the scene world; the
        // tongs(shaped) stack given to actor() only sets what the hand shows.
        k.carry(smith, new ItemStack(Items.f_42447_), shaped);
        smith.ready(SmithClip.READY_TROUGH);

        // The water bucket is placed with the main hand, then held stacks are swapped to the empty
        // bucket to show the water was used.
        smith.act(SmithClip.PLACE_LOW, HAMMER);
        k.water(1);
        smith.hold(new ItemStack(Items.f_42446_), SceneKit.tongs(shaped));
        k.say(70, water(k), "Fill the trough with water buckets: each is good for several quenches");

        // The main hand is empty during the quench because the bucket has already been used.
        quenchOnce(k, smith, ItemStack.f_41583_, shaped);
        smith.ready(SmithClip.READY_TROUGH);
        k.good(70, water(k), "Lifted after the hiss: quenched");
        k.note(80, "Anything from the end of the hiss to a while after is a perfect quench");
    }

    /**
     * Runs three dips on the same piece: one lifted before the water, one lifted early, and one
     * held to the end. Two units of water are provided.
     */
    private static void quenchInterruptions(SceneKit k) {
        WorkpieceData shaped = shapedSword(6800);
        k.showStations();
        k.water(2);
        SceneKit.Actor smith = k.actor(k.stand(k.trough), ItemStack.f_41583_, SceneKit.tongs(shaped));
        k.carry(smith, ItemStack.f_41583_, shaped);
        smith.ready(SmithClip.READY_TROUGH);

        // Lifted before the water is reached: nothing is used or changed.
        smith.play(SmithClip.QUENCH_LOWER, TONGS);
        // Only 4 ticks pass before lifting, and immerse() is never called, so this dip never
        // counts as reaching the water.
        k.lowerCarried(smith, ItemStack.f_41583_);
        k.idle(4);
        smith.play(SmithClip.QUENCH_LIFT, TONGS);
        k.liftToTongs(smith, ItemStack.f_41583_);
        k.say(80, water(k), "Lifted before it reaches the water: nothing is used, nothing changes");

        // Lifted early, then lowered again: progress is kept.
        smith.play(SmithClip.QUENCH_LOWER, TONGS);
        k.lowerCarried(smith, ItemStack.f_41583_);
        k.idle(10);
        // immerse() after 10 ticks marks the first real contact; the lift 15 ticks later leaves
        // the quench unfinished.
        k.immerse();
        smith.ready(SmithClip.QUENCH_HOLD);
        k.idle(15);
        smith.play(SmithClip.QUENCH_LIFT, TONGS);
        k.idle(SmithClip.QUENCH_LIFT.contact);
        k.liftToTongs(smith, ItemStack.f_41583_);
        smith.ready(SmithClip.READY_TROUGH);
        k.say(80, water(k), "Lifted early: it keeps its progress. Its water was used once, when it first went under");

        smith.play(SmithClip.QUENCH_LOWER, TONGS);
        k.lowerCarried(smith, ItemStack.f_41583_);
        k.idle(10);
        k.immerse();
        smith.ready(SmithClip.QUENCH_HOLD);
        k.say(80, water(k), "Lower it again to finish. Each extra dip costs a little quality");
        k.note(80, "Left in very long, it cools completely and costs a little more");
        // Waits out the rest of the predicted quench, less 180 ticks, and never less than zero.
        // With 300 predicted ticks it idles 120; with 150 it idles 0.
        k.idle(Math.max(0, quenchTicks(shaped) - 180));

        smith.play(SmithClip.QUENCH_LIFT, TONGS);
        k.idle(SmithClip.QUENCH_LIFT.contact);
        k.liftToTongs(smith, ItemStack.f_41583_);
        smith.ready(SmithClip.READY_TROUGH);
        k.good(60, water(k), "Lifted after the hiss: done");
    }

    /**
     * A cooled, fully shaped sword is placed on the anvil, its one reserved component is fitted,
     * and the finished sword is collected. Then a piece with no components is shown finishing
     * straight from the water.
     */
    private static void fitting(SceneKit k) {
        WorkpieceData cooled = TutorialExamples.cooled(shapedSword(6800));
        k.showStations();
        k.onAnvil(cooled);
        SceneKit.Actor smith = k.actor(k.stand(k.anvil), ItemStack.f_41583_, SceneKit.tongs());
        smith.ready(SmithClip.READY_ANVIL);

        k.say(80, anvilFace(k), "A piece that needs components comes out of the water cooled but unfinished");
        k.say(80, anvilFace(k),
                "Its components were reserved when you committed: the stick waits at its socket");

        smith.act(SmithClip.FIT, HAMMER);
        k.fit(0);
        k.success(k.anvil);
        k.say(80, anvilFace(k), "Use the anvil with an empty hand to fit each one. The last fitting finishes it");

        smith.act(SmithClip.COLLECT, TONGS);
        k.collect();
        // The held stack is worked out from the same cooled piece with component 0 fitted and then
        // finished, so what the smith holds matches what was on the anvil.
        smith.hold(TutorialExamples.finished(TutorialExamples.fitted(cooled, 0)), SceneKit.tongs());
        k.good(70, k.top(k.anvil), "Collect it from the anvil");

        // A piece with nothing to fit: it is finished as it leaves the water.
        TutorialExamples.Example shears = TutorialExamples.atlas("generic");
        if (shears != null) {
            WorkpieceData plain = TutorialExamples.cooled(TutorialExamples.shapeAll(shears.forged(6800), 6800,
                    (p, op) -> {
                    }));
            k.finishOnAnvil(plain);
            k.say(90, anvilFace(k), "A piece with nothing to fit, like shears, is finished as it leaves the water");
        }
    }

    /**
     * Builds a plain sword stack carrying the given Forge and Anvil scores; the false flag is
     * passed to QualityData as it stands.
     */
    private static ItemStack gradedSword(int forge, int anvil) {
        ItemStack s = new ItemStack(Items.f_42383_);
        new QualityData(forge, anvil, false).apply(s);
        return s;
    }

    /**
     * Shows one aborted pass and one complete pass. Only the complete pass changes the sword: its
     * second score goes from 58 to 63, after efficacy is chosen.
     */
    private static void grindstone(SceneKit k) {
        k.showStations();
        k.example();
        ItemStack sword = gradedSword(62, 58);
        SceneKit.Actor smith = k.actor(k.stand(k.grindstone), sword, ItemStack.f_41583_);
        smith.ready(SmithClip.READY_GRINDSTONE);

        smith.act(SmithClip.PLACE);
        // The piece is placed at the wheel before the main hand is emptied, so it is not shown in
        // two places at once.
        k.atWheel(sword);
        smith.hold(ItemStack.f_41583_);
        Vec3 wheel = k.part(k.grindstone, StationLayout.WHEEL_CONTACT);
        k.say(80, wheel, "Use the grindstone holding a finished, smithed piece: it rests by the wheel, and the price of one pass is shown");
        k.at(k.grindstone, SmithsGrindstoneBlockEntity.class, g -> g.setEfficacy(true));
        k.say(70, wheel, "Choose what to refine: durability or efficacy");

        smith.play(SmithClip.GRIND_ENTER);
        k.idle(SmithClip.GRIND_ENTER.length);
        smith.ready(SmithClip.GRIND_LOOP);
        // contact(true) for only 30 ticks, then false before the pass can finish. The sword is
        // left at 62 and 58, matching "nothing is charged".
        k.contact(true);
        k.idle(30);
        k.contact(false);
        smith.ready(SmithClip.READY_GRINDSTONE);
        smith.play(SmithClip.GRIND_EXIT);
        k.say(80, wheel, "Lifted before the pass completes: nothing happens, and nothing is charged");

        smith.play(SmithClip.GRIND_ENTER);
        k.idle(SmithClip.GRIND_ENTER.length);
        smith.ready(SmithClip.GRIND_LOOP);
        k.contact(true);
        k.tell(90, wheel, "Hold the edge to the turning wheel for a whole pass");
        // This pass holds contact for 100 ticks before the upgraded stack replaces the one at the
        // wheel.
        k.idle(100);
        k.contact(false);

        ItemStack better = gradedSword(62, 63);
        k.atWheel(better);
        smith.ready(SmithClip.READY_GRINDSTONE);
        smith.play(SmithClip.GRIND_EXIT);
        k.success(k.grindstone);
        k.good(90, wheel, "The pass completes: the score rises a step, and the experience is charged now, once");

        smith.act(SmithClip.TAKE);
        // takePiece empties the grindstone; the upgraded sword is then set in the smith's hand.
        k.at(k.grindstone, SmithsGrindstoneBlockEntity.class, SmithsGrindstoneBlockEntity::takePiece);
        smith.hold(better);
        k.say(70, wheel, "Sneak-use with an empty hand to take it back. Faulty pieces cannot be refined");
    }

    private static void qualityAndMark(SceneKit k) {
        k.showStations();
        // 78 and 86 are shown as the example sword's Forge and Anvil scores; stamping leaves the
        // stack unchanged, in line with "never changes its grade".
        ItemStack sword = gradedSword(78, 86);
        SceneKit.Actor smith = k.actor(k.stand(k.anvil), sword, ItemStack.f_41583_);
        smith.ready(SmithClip.READY_ANVIL);

        k.say(90, new Vec3(3.5, 2.6, 1.1),
                "Every smithed piece carries two scores: the Forge score sets durability, the Anvil score efficacy");
        k.note(80, "Hover a piece for its grade; hold Shift for both scores and what they do");

        smith.act(SmithClip.STAMP);
        k.success(k.anvil);
        k.say(90, anvilFace(k),
                "Sneak-use a Smith's Anvil with a finished piece in hand to engrave a title and an inscription");
        k.note(90, "A finished piece records who completed it. Engraving never changes its grade");
    }

    /**
     * A sword is recycled into the forge, melted into 18 units, and one ingot's worth is cast back
     * out.
     */
    private static void recycleAndCast(SceneKit k) {
        k.showStations();
        k.example();
        SceneKit.Actor smith = k.actor(k.stand(k.forge), new ItemStack(Items.f_42383_), ItemStack.f_41583_);
        smith.ready(SmithClip.READY_FORGE);

        smith.act(SmithClip.RECYCLE);
        // The recycled sword is entered as an 18-unit deposit, the same 18 that molten() shows
        // after the fire.
        k.deposits(new ItemStack(Items.f_42383_), 18);
        smith.hold(ItemStack.f_41583_);
        k.say(90, basin(k), "Metal equipment goes back into a forge of its metal: use it on the basin");
        k.say(80, basin(k), "It does not melt yet: until the fire has melted it, you can take it back unchanged");
        k.warn(80, basin(k), "Once melted, enchantments, quality and custom names are gone for good");

        // The fire is lit and 20 ticks pass before the deposit turns molten, so the sword sits in
        // the basin unmelted first.
        k.fire(new ItemStack(Items.f_42413_, 4), true);
        k.idle(20);
        k.molten(18);

        k.say(70, basin(k), "Its metal is back in the basin: 18 units");
        k.note(80, "A workpiece in tongs is recycled only on purpose: sneak-use the basin with it, twice");

        // Casting takes MaterialUnits.INGOT units and spawns a single ingot above the forge, the
        // same way materialsAndUnits shows it.
        k.at(k.forge, SmithsForgeBlockEntity.class, f -> f.castUnits(MaterialUnits.INGOT));
        k.scene.world().createItemEntity(k.top(k.forge).m_82520_(0, 0.3, 0.4), new Vec3(0, 0.25, 0.1),
                new ItemStack(Items.f_42416_));
        k.say(90, basin(k), "Cast free metal from the pattern book. Casting needs no fuel and gives no quality");
    }

    /**
     * Steps through each tier, swapping both tools and playing one strike. Every tier gets the
     * same beat, so no tier looks better at shaping.
     */
    private static void toolTiers(SceneKit k) {
        k.showStations();
        SceneKit.Actor smith = k.actor(k.stand(k.anvil),
                new ItemStack(ModItems.hammer(SmithingTier.STONE)),
                new ItemStack(ModItems.tongs(SmithingTier.STONE)));
        smith.ready(SmithClip.READY_ANVIL);

        // names and tiers are parallel arrays; the loop runs over tiers.length, so each tier needs
        // a name at the same index.
        String[] names = {"Stone", "Iron", "Diamond", "Netherite"};
        SmithingTier[] tiers = {SmithingTier.STONE, SmithingTier.IRON, SmithingTier.DIAMOND, SmithingTier.NETHERITE};
        for (int i = 0; i < tiers.length; i++) {
            smith.hold(new ItemStack(ModItems.hammer(tiers[i])), new ItemStack(ModItems.tongs(tiers[i])));
            smith.act(SmithClip.STRIKE_LIGHT);
            k.tell(40, new Vec3(3.5, 2.5, 1.1), names[i]);
            k.idle(30);
        }

        k.say(90, new Vec3(3.5, 2.5, 1.1), "Better tools last longer, and a better hammer recovers a little faster between blows");
        k.warn(90, anvilFace(k), "Tiers never add quality: a careful smith makes Masterwork with stone tools");
        k.note(80, "Repair tools with their material at a vanilla anvil. Tool wear never destroys a workpiece in the tongs");
    }

    /**
     * Turns the camera, simulates a left click with the hammer on the anvil face, and pairs it
     * with an accepted strike, then turns the camera back.
     */
    private static void workViews(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        k.onAnvil(sword.forged(7000));
        SceneKit.Actor smith = k.actor(k.stand(k.anvil), SceneKit.hammer(), SceneKit.tongs());
        smith.ready(SmithClip.READY_ANVIL);

        k.note(90, "Two ways to work: Cinematic flies the camera to a framed view of the station; "
                + "World never moves the camera");
        // k.turn(-30) and the later k.turn(30) cancel out, so the view ends as it began.
        k.turn(-30);
        k.idle(20);

        // The blade index comes from a fresh forged(7000) with the same value as the piece on the
        // anvil, so it points at the same operation.
        int blade = sword.forged(7000).process().profile.operationIndex("draw_blade");
        k.input(anvilFace(k), Pointing.DOWN, 50).leftClick().withItem(SceneKit.hammer());
        smith.play(SmithClip.STRIKE_LIGHT);
        k.idle(SmithClip.STRIKE_LIGHT.contact);
        k.strike(blade, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.ACCEPTED);
        k.sparks(k.anvil);
        k.say(80, anvilFace(k), "Point at a part and click: your attack button acts, your use button is the second action");

        k.note(90, "Or pick parts with the arrow keys and act with Space: every action works from the keyboard");
        k.turn(30);
        k.idle(20);
        k.note(90, "Both views use the same rules and reach the same quality");
        k.note(80, "Escape, the inventory key or the work key leave at once; a movement key flies to the station beside");
        k.note(80, "Tap the help key at a station for its page in the Smithing Guide; hold it to watch a demonstration");
    }

    /**
     * Two actors share one anvil piece. The first strikes, the second is refused, the first steps
     * away, and then the second continues on the same WorkpieceData.
     */
    private static void sharedWorkshop(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        WorkpieceData piece = sword.forged(7000);
        k.onAnvil(piece);

        SceneKit.Actor first = k.actor(k.stand(k.anvil), SceneKit.hammer(), SceneKit.tongs());
        first.ready(SmithClip.READY_ANVIL);
        first.act(SmithClip.STRIKE_LIGHT);
        int blade = piece.process().profile.operationIndex("draw_blade");
        k.strike(blade, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.ACCEPTED);
        k.say(60, anvilFace(k), "One smith works a station at a time");

        // A second smith steps up and is refused.
        SceneKit.Actor second = k.actor(new Vec3(1.5, 1.0, 0.4), SceneKit.hammer(), SceneKit.tongs());
        second.goTo(k.anvil, 25);
        second.act(SmithClip.REFUSE);
        k.warn(80, anvilFace(k), "Another smith is told the station is busy; others can watch the work");

        // ready(null) clears the first smith's anvil pose before walking off, which marks the
        // release the caption describes.
        first.ready(null);
        first.walk(new Vec3(4.6, 1.0, 0.4), 25);
        k.say(80, anvilFace(k), "When the first smith lets go, the station is free");

        second.ready(SmithClip.READY_ANVIL);
        second.play(SmithClip.STRIKE_LIGHT);
        k.idle(SmithClip.STRIKE_LIGHT.contact);
        k.strike(blade, ShapingRules.Strength.NORMAL, ShapingRules.Outcome.ACCEPTED);
        k.sparks(k.anvil);
        k.good(80, anvilFace(k), "The second smith carries on the same piece: never a copy");
        k.note(90, "A committed job stays its smith's for a while after they last touched it; "
                + "then anyone may work, draw or cancel it");
    }

    /**
     * Shows two ways a piece leaves a station while keeping its progress: tongs dropped as an item
     * entity, and a broken anvil dropping the piece as an item.
     */
    private static void interruptedWork(SceneKit k) {
        TutorialExamples.Example sword = sword();
        k.showStations();
        WorkpieceData piece = sword.forged(6800);
        SceneKit.Actor smith = k.actor(k.stand(k.forge), SceneKit.hammer(),
                SceneKit.tongs(piece));
        smith.ready(SmithClip.CARRY);

        // The off hand is emptied before the tongs are spawned as a dropped item, so they appear
        // to leave the hand.
        smith.hold(SceneKit.hammer(), ItemStack.f_41583_);
        k.scene.world().createItemEntity(new Vec3(2, 1.6, 1.1), new Vec3(0.05, 0.1, 0.05),
                SceneKit.tongs(piece));
        k.say(90, new Vec3(2, 1.3, 1.1), "Dropped tongs keep the workpiece and all its progress; anyone can pick them up and carry on");

        // The same piece is put on the anvil, and then the block is destroyed, so what drops is
        // that exact piece.
        k.onAnvil(piece);
        k.idle(10);
        k.scene.world().destroyBlock(k.anvil);
        k.scene.world().createItemEntity(k.centre(k.anvil), new Vec3(0, 0.2, 0), workpieceItem(piece));
        k.say(90, k.centre(k.anvil), "If an anvil breaks, the piece drops as a Hot Workpiece item with its progress");
        k.say(80, k.centre(k.anvil), "Use empty tongs in the air to pick it up again");
        k.note(80, "A carried piece cools only in a loaded world: never while you are offline or its chunk is unloaded");
    }

    private static ItemStack workpieceItem(WorkpieceData piece) {
        // Wraps the piece in a Hot Workpiece stack through WorkpieceCodec.setHeld, the form a
        // broken anvil drops.
        ItemStack stack = new ItemStack(
                ModItems.HOT_WORKPIECE.get());
        WorkpieceCodec.setHeld(stack, piece);
        return stack;
    }

    /**
     * Shows every block of the automation layout, marks the forge's feed faces, fills and melts,
     * then powers two neighbouring blocks to stand for comparator readings.
     */
    private static void automation(SceneKit k) {
        k.showAll();
        k.example();
        // The positions named above and behind are taken from the forge position with the
        // block-position methods shown; the green outlines mark the faces the captions name.
        BlockPos above = k.forge.m_7494_();
        BlockPos behind = k.forge.m_122019_();
        k.outline(above, PonderPalette.GREEN, 70);
        k.say(80, k.centre(above), "Hoppers and pipes feed metal in from the top and sides");
        // The deposits and melt here are 2 ingots' worth, or 18 units, matching the molten(18)
        // that follows.
        k.deposits(new ItemStack(Items.f_42416_, 2), MaterialUnits.INGOT);
        k.outline(behind, PonderPalette.GREEN, 70);
        k.say(80, k.centre(behind), "Fuel goes in from below and the back");
        k.fire(new ItemStack(Items.f_42413_, 8), true);
        k.idle(20);
        k.molten(18);

        BlockPos comparator = k.forge.m_122029_();
        // Each change sets a boolean property only if the block state has it and otherwise leaves
        // the state alone, so a block without that property is not broken.
        k.scene.world().modifyBlock(comparator,
                s -> s.m_61138_(BlockStateProperties.f_61448_)
                        ? s.m_61124_(BlockStateProperties.f_61448_, true) : s,
                false);
        // The second block is one step further along the same direction from the first.
        k.scene.world().modifyBlock(comparator.m_122029_(),
                s -> s.m_61138_(BlockStateProperties.f_61443_)
                        ? s.m_61124_(BlockStateProperties.f_61443_, true) : s,
                false);
        k.say(80, k.centre(comparator), "Comparators read how full the forge is, and the trough");
        k.note(90, "Which faces take what is this server's setting: the Smithing Guide shows the live answer");
        k.warn(100, tray(k), "Automation never pins a pattern, commits, heats or draws a billet, shapes, quenches or fits");
        k.good(70, tray(k), "Every item is made by a smith");
    }

    /**
     * Only item entities and captions. The iron sword floats by the forge while the other item
     * marks a kept recipe, and each caption sits just below the item it refers to.
     */
    private static void recipeRoutes(SceneKit k) {
        k.showStations();
        k.scene.world().createItemEntity(new Vec3(0.8, 1.8, 1.4), Vec3.f_82478_,
                new ItemStack(Items.f_41960_));
        k.scene.world().createItemEntity(new Vec3(2.5, 2, 2.5), Vec3.f_82478_,
                new ItemStack(Items.f_42383_));
        k.say(90, new Vec3(2.5, 1.9, 2.5),
                "A replaced recipe: the forge makes the iron sword, and the crafting table no longer does");
        k.say(80, new Vec3(0.8, 1.6, 1.4),
                "Recipes the mod keeps still work as before, such as a native reshaping");
        k.say(80, new Vec3(0.8, 1.6, 1.4),
                "A pack can disable or exclude a route: then the item is made the other way, or not at all");
        k.note(100, "The current answer for this server: the Smithing Guide's recipe cards, JEI, or "
                + "/immersivesmithing recipe for operators");
    }

    /**
     * Writes a netherite deposit straight into the forge NBT, then feeds lava to show the heat
     * that netherite needs.
     */
    private static void netherite(SceneKit k) {
        k.showStations();
        k.example();
        SceneKit.Actor smith = k.actor(k.stand(k.forge),
                new ItemStack(Items.f_42418_, 2), ItemStack.f_41583_);
        smith.ready(SmithClip.READY_FORGE);
        smith.act(SmithClip.PLACE);
        // Writes the Family, Tint and Deposits tags directly: one deposit of two ingots tagged
        // with MaterialUnits.INGOT units, the same pairing deposits() uses elsewhere.
        k.nbt(k.forge, SmithsForgeBlockEntity.class, t -> {
            t.m_128359_("Family", "minecraft:netherite");
            t.m_128405_("Tint", 0x4A4042);
            ListTag list = new ListTag();
            CompoundTag d = new CompoundTag();
            d.m_128365_("Stack", new ItemStack(Items.f_42418_, 2)
                    .m_41739_(new CompoundTag()));
            d.m_128405_("Units", MaterialUnits.INGOT);
            list.add(d);
            t.m_128365_("Deposits", list);
        });
        smith.hold(ItemStack.f_41583_);

        k.say(90, basin(k),
                "Netherite equipment is forged directly from netherite ingots: no smithing template, no diamond tool");
        smith.hold(new ItemStack(Items.f_42448_));
        smith.act(SmithClip.PLACE_LOW);
        smith.hold(new ItemStack(Items.f_42446_));
        // Lava runs for LAVA_BUCKET_TICKS, as in fuelAndIgnition, and no igniter is used.
        k.lava(SmithsForgeBlockEntity.LAVA_BUCKET_TICKS);
        k.say(90, firebox(k), "It needs the heat of lava, unless this server changed that. Lava needs no igniter");
        k.note(90, "Other mods' smithing-table upgrades work the same way: "
                + "forged from the metal, in the shape of the item");
    }

    /**
     * Captions only: no station state changes, and the actor just holds a piece at the anvil.
     */
    private static void epicKnights(SceneKit k) {
        k.showStations();
        k.note(100, "This lesson is about Epic Knights: with it installed, its armour and weapons "
                + "are smithed like any other metal gear");
        SceneKit.Actor smith = k.actor(k.stand(k.anvil),
                new ItemStack(Items.f_42469_), ItemStack.f_41583_);
        smith.ready(SmithClip.READY_ANVIL);
        k.say(100, anvilFace(k),
                "A structural upgrade consumes the exact base piece, the added metal and every fitting");
        k.say(100, anvilFace(k),
                "Both scores and the maker are renewed; names, enchantments, decorations and wear survive");
        k.note(100, "Gilding, dyes, heraldry, trims and other cosmetic changes keep their native "
                + "recipes, quality and maker");
        k.note(90, "Fire or unload guns before upgrading or melting them");
        k.note(80, "The recipe card in the Smithing Guide shows the exact pieces for this server");
    }

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private CatalogScenes() {}
}
