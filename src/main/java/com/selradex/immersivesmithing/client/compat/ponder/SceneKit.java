package com.selradex.immersivesmithing.client.compat.ponder;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.block.SmithsForgeBlock;
import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.guide.Lessons;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModParticles;
import com.selradex.immersivesmithing.work.ForgeJob;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.QuenchRules;
import com.selradex.immersivesmithing.work.ShapingRules;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.presentation.SmithClip;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.function.Consumer;
import java.util.function.Function;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The toolkit the smithing scenes are written in.
 *
 * <p>Stations are placed per {@link Layout}; the kit shows them, puts text on
 * them, changes their block entities directly and moves an actor that carries
 * pieces between them. Camera turns are skipped when the player asks for
 * reduced motion.
 *
 * <p>Where a line drives a real rule, the kit checks the rule's outcome against
 * what the scene shows and reports a mismatch through
 * {@code TutorialExamples.refused}.
 */
final class SceneKit {

    /** The direction every station faces in the scenes. */
    static final Direction FACING = Direction.NORTH;

    /**
     * Which structure and base plate a scene uses, and where each of its
     * stations stands; a station the layout lacks is null.
     */
    enum Layout {

        /**
         * The workshop is the only layout on a 9-wide plate, which is why board() scales it down.
         * Its four stations stand two blocks apart along one row.
         */
        WORKSHOP("workshop", 9,
                at(1, 3), at(3, 3), at(5, 3), at(7, 3)),

        /**
         * On the 5-wide plates, a layout gives only the stations its lesson needs. The others are
         * null, and every kit method that takes a station does nothing for a null one.
         */
        FORGE("forge", 5, at(2, 2), null, null, null),
        FORGE_ANVIL("forge_anvil", 5, at(1, 2), at(3, 2), null, null),
        ANVIL_TROUGH("anvil_trough", 5, null, at(1, 2), at(3, 2), null),
        GRINDSTONE("grindstone", 5, null, null, null, at(2, 2)),
        AUTOMATION("automation", 5, at(2, 2), null, null, null);

        final String structure;
        final int plate;
        @Nullable final BlockPos forge;
        @Nullable final BlockPos anvil;
        @Nullable final BlockPos trough;
        @Nullable final BlockPos grindstone;

        Layout(String structure, int plate, @Nullable BlockPos forge, @Nullable BlockPos anvil,
               @Nullable BlockPos trough, @Nullable BlockPos grindstone) {
            this.structure = structure;
            this.plate = plate;
            this.forge = forge;
            this.anvil = anvil;
            this.trough = trough;
            this.grindstone = grindstone;
        }

        /**
         * Stations sit at y = 1, one layer above the base plate. This is the layer that showAll()
         * reveals.
         */
        private static BlockPos at(int x, int z) {
            return new BlockPos(x, 1, z);
        }
    }

    final SceneBuilder scene;
    final SceneBuildingUtil util;
    final Lessons lesson;
    final Layout layout;
    @Nullable final BlockPos forge;
    @Nullable final BlockPos anvil;
    @Nullable final BlockPos trough;
    @Nullable final BlockPos grindstone;

    private final boolean reducedMotion;

    private SceneKit(SceneBuilder scene, SceneBuildingUtil util, Lessons lesson, Layout layout) {
        this.scene = scene;
        this.util = util;
        this.lesson = lesson;
        this.layout = layout;
        this.forge = layout.forge;
        this.anvil = layout.anvil;
        this.trough = layout.trough;
        this.grindstone = layout.grindstone;
        ClientConfig.TutorialMotion motion = ClientConfig.get(ClientConfig.TUTORIAL_MOTION);
        // Either setting alone is enough to turn off camera sweeps.
        this.reducedMotion = motion == ClientConfig.TutorialMotion.REDUCED
                || ClientConfig.get(ClientConfig.REDUCED_MOTION);
    }

    // ---- scaffolding ----

    /** Wrap a piece of choreography in the title, the stage and the bow. */
    static PonderStoryBoard board(Lessons lesson, Layout layout, String title, Consumer<SceneKit> program) {
        return (scene, util) -> {
            SceneKit kit = new SceneKit(scene, util, lesson, layout);
            scene.title(lesson.id(), title);
            scene.configureBasePlate(0, 0, layout.plate);
            // Only plates wider than 5 are scaled, so that the wide workshop fits the view.
            if (layout.plate > 5) {
                scene.scaleSceneView(0.7f);
            }
            scene.showBasePlate();
            // This short pause lets the base plate settle before the program's first instruction.
            scene.idle(10);
            program.accept(kit);
            // Hold on the finished picture before the scene ends.
            scene.idle(20);
            scene.markAsFinished();
        };
    }

    /** Show the layout's stations one at a time. */
    void showStations() {
        // Stations appear in this fixed order, 6 ticks apart. A missing station is skipped without
        // adding a pause.
        for (BlockPos station : new BlockPos[] {forge, anvil, trough, grindstone}) {
            if (station != null) {
                scene.world().showSection(util.select().position(station), Direction.DOWN);
                scene.idle(6);
            }
        }
    }

    /** Show everything above the base plate at once. */
    void showAll() {
        scene.world().showSection(util.select().layersFrom(1), Direction.DOWN);
        scene.idle(15);
    }

    // ---- presentation ----

    void show(BlockPos station) {
        scene.world().showSection(util.select().position(station), Direction.DOWN);
        scene.idle(6);
    }

    void idle(int ticks) {
        scene.idle(ticks);
    }

    /** A camera sweep, unless the player asked the world to stand still. */
    void turn(float degrees) {
        if (!reducedMotion) {
            scene.rotateCameraY(degrees);
        }
    }

    void focus(BlockPos point) {
        scene.special().movePointOfInterest(point);
    }

    /** Hold a narrated line on the point it is about. */
    void say(int ticks, Vec3 anchor, String key, Object... args) {
        // The scene waits 10 ticks longer than the line is shown, so the next instruction starts
        // only after the text has gone.
        text(ticks, key, args).pointAt(anchor).placeNearTarget().attachKeyFrame();
        scene.idle(ticks + 10);
    }

    /** A line on a point, without a key frame and without waiting for it. */
    void tell(int ticks, Vec3 anchor, String key, Object... args) {
        // The scene does not wait, so whatever follows plays under the text.
        text(ticks, key, args).pointAt(anchor).placeNearTarget();
    }

    /** A line with no anchor at all. */
    void note(int ticks, String key, Object... args) {
        text(ticks, key, args).independent(0).attachKeyFrame();
        scene.idle(ticks + 10);
    }

    /** A red line on the point, held like {@link #say}. */
    void warn(int ticks, Vec3 anchor, String key, Object... args) {
        text(ticks, key, args).colored(PonderPalette.RED).pointAt(anchor).placeNearTarget().attachKeyFrame();
        scene.idle(ticks + 10);
    }

    /** A red line on the point, like {@link #warn} but without waiting for it. */
    void flag(int ticks, Vec3 anchor, String key, Object... args) {
        // Unlike tell(), this adds a key frame even though the scene does not wait.
        text(ticks, key, args).colored(PonderPalette.RED).pointAt(anchor).placeNearTarget().attachKeyFrame();
    }

    /** A green line on the point, held like {@link #say}. */
    void good(int ticks, Vec3 anchor, String key, Object... args) {
        text(ticks, key, args).colored(PonderPalette.GREEN).pointAt(anchor).placeNearTarget().attachKeyFrame();
        scene.idle(ticks + 10);
    }

    /** Mark what follows as illustrative, with one shared line. */
    void example() {
        scene.overlay().showText(70)
                .sharedText(ImmersiveSmithing.id("example"))
                .colored(PonderPalette.BLUE)
                .independent(0);
        scene.idle(80);
    }

    private TextElementBuilder text(int ticks, String key, Object... args) {
        var builder = scene.overlay().showText(ticks);
        // With no arguments, the key is passed on its own, without an empty argument array.
        return args.length == 0 ? builder.text(key) : builder.text(key, args);
    }

    void outline(BlockPos station, PonderPalette colour, int ticks) {
        scene.overlay().showOutline(colour, station, util.select().position(station), ticks);
    }

    /** Outline a box inside a block, from one corner to the other, in block units. */
    void mark(BlockPos station, double x, double y, double z, double w, double h, double d,
              PonderPalette colour, int ticks) {
        // w, h and d mark the far corner, not sizes. For example, x = 0.25 and w = 0.75 give a box
        // half a block wide.
        AABB box = new AABB(
                station.m_123341_() + x, station.m_123342_() + y, station.m_123343_() + z,
                station.m_123341_() + w, station.m_123342_() + h, station.m_123343_() + d);
        scene.overlay().chaseBoundingBoxOutline(colour, box, box, ticks);
    }

    /** Mark a part by its own extents, in model pixels, turned with the station. */
    void markPart(@Nullable BlockPos station, double x0, double y0, double z0, double x1, double y1, double z1,
                  PonderPalette colour, int ticks) {
        if (station == null) {
            return;
        }
        // Model pixels are divided by 16 to get block units, so 8 px becomes 0.5. The point is
        // then turned by the station's facing.
        Vec3 from = StationLayout.toWorld(station, FACING, x0 / 16.0, y0 / 16.0, z0 / 16.0);
        Vec3 to = StationLayout.toWorld(station, FACING, x1 / 16.0, y1 / 16.0, z1 / 16.0);
        AABB box = new AABB(from, to);
        scene.overlay().chaseBoundingBoxOutline(colour, box, box, ticks);
    }

    /** Where a part sits in the world, given its place on the station. */
    Vec3 part(@Nullable BlockPos station, Vec3 pixels) {
        // With no station, a fixed vector is returned instead of failing. Anything anchored there
        // will not sit on a station.
        return station == null ? Vec3.f_82478_ : StationLayout.toWorld(station, FACING, pixels);
    }

    InputElementBuilder input(Vec3 anchor, Pointing pointing, int ticks) {
        return scene.overlay().showControls(anchor, pointing, ticks);
    }

    void success(BlockPos at) {
        scene.effects().indicateSuccess(at);
    }

    Vec3 top(BlockPos station) {
        return util.vector().topOf(station);
    }

    Vec3 centre(BlockPos station) {
        return util.vector().centerOf(station);
    }

    Vec3 front(BlockPos station) {
        return util.vector().blockSurface(station, FACING);
    }

    /** Where the actor stands to work a station: just in front of its north face. */
    Vec3 stand(BlockPos station) {
        // The actor is centred on the block in x and stands at the block's base. It is 0.85 blocks
        // past the block's north edge, on the side that FACING points to.
        return new Vec3(station.m_123341_() + 0.5, station.m_123342_(), station.m_123343_() - 0.85);
    }

    // ---- state ----

    /** Apply one change to a station's block entity, if the layout has the station. */
    <T extends BlockEntity> void at(@Nullable BlockPos station, Class<T> type, Consumer<T> change) {
        // A missing station makes every change a silent no-op, so shared choreography can run on
        // any layout.
        if (station != null) {
            scene.world().modifyBlockEntity(station, type, change);
        }
    }

    /** Apply one change to a station's block entity NBT, if the layout has the station. */
    void nbt(@Nullable BlockPos station, Class<? extends BlockEntity> type, Consumer<CompoundTag> change) {
        if (station != null) {
            scene.world().modifyBlockEntityNBT(util.select().position(station), type, change, true);
        }
    }

    /** Set the forge's molten iron charge, clearing its deposits. */
    void molten(int units) {
        nbt(forge, SmithsForgeBlockEntity.class, tag -> {
            tag.m_128359_("Family", TutorialExamples.IRON.toString());
            tag.m_128405_("Tint", 0xFF8A3D);
            // The deposits are emptied, so any cold stock added before is dropped along with the
            // old charge.
            tag.m_128365_("Deposits", new ListTag());
            tag.m_128405_("Molten", units);
        });
        // The forge shows it is ready through SmithsForgeBlock.READY.
        if (forge != null) {
            // READY follows the charge, and a charge of zero clears it.
            scene.world().modifyBlock(forge,
                    state -> state.m_61124_(SmithsForgeBlock.READY, units > 0), false);
        }
    }

    /** Add cold stock to the forge's deposits. */
    void deposits(ItemStack stack, int unitsEach) {
        nbt(forge, SmithsForgeBlockEntity.class, tag -> {
            tag.m_128359_("Family", TutorialExamples.IRON.toString());
            tag.m_128405_("Tint", 0xFF8A3D);
            // 10: compound tags
            ListTag list = tag.m_128437_("Deposits", 10);
            CompoundTag deposit = new CompoundTag();
            deposit.m_128365_("Stack", stack.m_41739_(new CompoundTag()));
            deposit.m_128405_("Units", unitsEach);
            list.add(deposit);
            tag.m_128365_("Deposits", list);
        });
    }

    /** Fuel laid in without heat, or with it. */
    void fire(ItemStack fuel, boolean burning) {
        nbt(forge, SmithsForgeBlockEntity.class, tag -> {
            if (burning) {
                // One fuel item goes straight into the burn, with BurnTicks equal to BurnTotal so
                // the fire starts full.
                tag.m_128365_("Burning", fuel.m_255036_(1).m_41739_(new CompoundTag()));
                tag.m_128405_("BurnTicks", 1600);
                tag.m_128405_("BurnTotal", 1600);
                tag.m_128379_("Ignited", true);
                // The rest stays as fuel. The count is one less than before, but never below zero.
                ItemStack rest = fuel.m_255036_(Math.max(0, fuel.m_41613_() - 1));
                tag.m_128365_("Fuel", rest.m_41739_(new CompoundTag()));
            } else {
                // An unlit fire does not touch Burning or BurnTotal. It only zeroes BurnTicks.
                tag.m_128365_("Fuel", fuel.m_41739_(new CompoundTag()));
                tag.m_128379_("Ignited", false);
                tag.m_128405_("BurnTicks", 0);
            }
        });
        lit(burning);
    }

    /** Lava in the forge for the given ticks; the forge is lit while any remain. */
    void lava(int ticks) {
        nbt(forge, SmithsForgeBlockEntity.class, tag -> tag.m_128405_("Lava", ticks));
        // Lava alone decides LIT here. Calling lava(0) clears LIT even after fire(..., true).
        lit(ticks > 0);
    }

    /** Set the forge's lit block state (SmithsForgeBlock.LIT). */
    void lit(boolean on) {
        if (forge != null) {
            scene.world().modifyBlock(forge, state -> state.m_61124_(SmithsForgeBlock.LIT, on), false);
        }
    }

    /** A job in the firebox, through the block's own {@code beginJob}. */
    void commit(ForgeJob job) {
        at(forge, SmithsForgeBlockEntity.class, forge -> forge.beginJob(job));
    }

    void pump() {
        at(forge, SmithsForgeBlockEntity.class, SmithsForgeBlockEntity::pump);
    }

    /** Turn the billet at the given position. */
    void turnBillet(int position) {
        at(forge, SmithsForgeBlockEntity.class, forge -> forge.turnBillet(position));
    }

    /** Put a piece straight on the anvil in whatever state the scene needs it to show. */
    void onAnvil(@Nullable WorkpieceData piece) {
        at(anvil, SmithsAnvilBlockEntity.class, anvil -> anvil.setWorkpiece(piece));
    }

    /** Replace the piece on the anvil with {@code piece}, keeping the heat the
     *  current piece already has. With no piece on the anvil it is simply set. */
    void reworked(WorkpieceData piece) {
        at(anvil, SmithsAnvilBlockEntity.class, anvil -> {
            WorkpieceData current = anvil.workpiece();
            if (current == null) {
                anvil.setWorkpiece(piece);
                return;
            }
            // Only the heat and heatTick of the piece already on the anvil are kept. Everything
            // else comes from the new piece.
            ProcessState process = piece.process().copy();
            // The heat is cloned so the two pieces do not share one heat array.
            process.heat = current.process().heat.clone();
            process.heatTick = current.process().heatTick;
            anvil.replaceWorkpiece(piece.withProcess(process));
        });
    }

    /** Deliver one blow of {@code strength} and check its outcome against the one the scene shows. */
    void strike(int operation, ShapingRules.Strength strength, ShapingRules.Outcome expected) {
        at(anvil, SmithsAnvilBlockEntity.class, anvil -> {
            WorkpieceData piece = anvil.workpiece();
            // An operation index outside the profile is reported as a refusal and changes nothing,
            // like a missing piece.
            if (piece == null || operation < 0 || operation >= piece.process().profile.operations().size()) {
                TutorialExamples.refused("blow " + operation + " with no piece to work in " + lesson.id());
                return;
            }
            // The blow uses the anvil's heat in the zone of that operation, not one heat for the
            // whole piece.
            int heat = anvil.currentHeat()[piece.process().profile.operations().get(operation).zone()];
            // The rule works on a copy, so the anvil's piece is only replaced when the blow
            // changed something.
            ProcessState next = piece.process().copy();
            ShapingRules.StrikeResult result = ShapingRules.strike(next, operation, strength, heat);
            // A mismatch is reported, but the real outcome is still applied below.
            if (result.outcome() != expected) {
                TutorialExamples.refused("blow " + operation + " in " + lesson.id() + " gave " + result.outcome()
                        + " at heat " + heat + ", the scene shows " + expected);
            }
            if (result.outcome().changed()) {
                anvil.replaceWorkpiece(piece.withProcess(next));
            }
        });
    }

    /** Turn the piece by the tongs. */
    void turnPiece() {
        at(anvil, SmithsAnvilBlockEntity.class, anvil -> {
            WorkpieceData piece = anvil.workpiece();
            if (piece != null) {
                anvil.replaceWorkpiece(TutorialExamples.flipped(piece));
            }
        });
    }

    /** Fit the quenched piece into a socket. Once nothing is left to fit, the
     *  finished stack goes to the anvil's output: {@code result} if given,
     *  otherwise the piece's own target. */
    void fit(int socket) {
        fit(socket, null);
    }

    void fit(int socket, @Nullable ItemStack result) {
        at(anvil, SmithsAnvilBlockEntity.class, anvil -> {
            WorkpieceData piece = anvil.workpiece();
            if (piece == null || !piece.stage().quenched()) {
                TutorialExamples.refused("fitting socket " + socket + " with no quenched piece in " + lesson.id());
                return;
            }
            WorkpieceData placed = TutorialExamples.fitted(piece, socket);
            // While sockets remain, the piece stays on the anvil. The last fit takes it off and
            // produces the output.
            if (placed.process().needsFitting()) {
                anvil.replaceWorkpiece(placed);
            } else {
                anvil.takeWorkpiece();
                ItemStack out = TutorialExamples.finished(placed, result != null ? result : placed.target());
                // If the finished stack is empty, the piece has still been taken, and the anvil is
                // left with no output.
                if (!out.m_41619_()) {
                    anvil.setOutput(out, placed.process().profile.visual(), placed.process().flipped);
                }
            }
        });
    }

    /** Replace the piece on the anvil with its finished stack. */
    void finishOnAnvil(WorkpieceData quenchedPiece) {
        at(anvil, SmithsAnvilBlockEntity.class, anvil -> {
            // Nothing is checked here. The given piece is trusted to be quenched and fully fitted.
            anvil.takeWorkpiece();
            anvil.setOutput(TutorialExamples.finished(quenchedPiece),
                    quenchedPiece.process().profile.visual(), quenchedPiece.process().flipped);
        });
    }

    /** Take the finished piece off the anvil. */
    void collect() {
        at(anvil, SmithsAnvilBlockEntity.class, SmithsAnvilBlockEntity::takeOutput);
    }

    // ---- the smith at work ----

    /**
     * Queue a shaping run at the anvil, long enough for the planned blows and
     * three beats more.
     *
     * @return the ticks the run takes, for a scene that turns to the viewer after
     */
    int work(Actor smith, WorkpieceData predicted, int interval, boolean blocking) {
        // The plan is built with a fixed game tick of 200, so the number of blows does not depend
        // on real world time.
        int gameTick = 200;
        int strikes = TutorialExamples.plan(predicted, interval, gameTick).size();
        // Three idle beats follow the blows. For example, 5 blows at an interval of 10 give 80
        // ticks.
        int ticks = (strikes + 3) * interval;
        // With no anvil, nothing is queued, but the tick count is still returned so the scene's
        // timing stays the same.
        if (anvil != null) {
            scene.addInstruction(new ShapingRun(
                    blocking, ticks, smith.link, anvil, interval, lesson.id()));
        }
        return ticks;
    }

    // ---- hands ----

    /** The piece the actor's tongs hold between hand-over steps. */
    private final WorkpieceData[] carried = new WorkpieceData[1];

    /**
     * Queue a step that moves a piece between stations while the scene plays,
     * then show the actor holding {@code main} and the tongs with whatever the
     * step left in them.
     */
    private void handOver(Actor smith, ItemStack main, Function<PonderScene, WorkpieceData> step) {
        // The hand stack is taken when the step is queued, so later changes to the caller's stack
        // are not shown.
        ItemStack hand = main.m_41777_();
        scene.addInstruction((Consumer<PonderScene>) s -> {
            // Whatever the step returns replaces the carried piece. Steps that set a piece down
            // return null to empty the tongs.
            carried[0] = step.apply(s);
            TutorialActorElement actor = s.resolve(smith.link);
            if (actor != null) {
                actor.hold(hand, carried[0] != null ? tongs(carried[0]) : tongs());
            }
        });
    }

    @Nullable
    private <T extends BlockEntity> T station(PonderScene s, @Nullable BlockPos pos, Class<T> type) {
        if (pos == null) {
            return null;
        }
        BlockEntity be = s.getWorld().m_7702_(pos);
        // A block entity of another type counts as no station.
        return type.isInstance(be) ? type.cast(be) : null;
    }

    /** The billet leaves the forge on the smith's tongs. */
    void drawToTongs(Actor smith, ItemStack main) {
        handOver(smith, main, s -> {
            SmithsForgeBlockEntity f = station(s, forge, SmithsForgeBlockEntity.class);
            // A null piece is still stored, so the tongs show empty after a refused draw.
            WorkpieceData piece = f != null ? f.drawJob() : null;
            if (piece == null) {
                TutorialExamples.refused("nothing to draw in " + lesson.id());
            }
            return piece;
        });
    }

    /** The tongs' piece is set on the anvil. */
    void placeOnAnvil(Actor smith, ItemStack main) {
        handOver(smith, main, s -> {
            SmithsAnvilBlockEntity a = station(s, anvil, SmithsAnvilBlockEntity.class);
            // Without an anvil, the piece is still dropped from the tongs, because this step
            // returns null.
            if (a != null && carried[0] != null) {
                a.setWorkpiece(carried[0]);
            }
            return null;
        });
    }

    /** The piece comes off the anvil onto the tongs, its state settled at the anvil's clock. */
    void takeFromAnvil(Actor smith, ItemStack main) {
        handOver(smith, main, s -> {
            SmithsAnvilBlockEntity a = station(s, anvil, SmithsAnvilBlockEntity.class);
            WorkpieceData piece = a != null ? a.workpiece() : null;
            if (piece != null) {
                ProcessState settled = piece.process().copy();
                // The piece's state is baked at the anvil's clock before it leaves. After that,
                // its heat no longer depends on the anvil.
                settled.bake(a.clock(), -1);
                piece = piece.withProcess(settled);
                a.setWorkpiece(null);
            }
            return piece;
        });
    }

    /** The tongs' piece is set on the forge's rest. */
    void placeOnRest(Actor smith, ItemStack main) {
        handOver(smith, main, s -> {
            SmithsForgeBlockEntity f = station(s, forge, SmithsForgeBlockEntity.class);
            if (f != null && carried[0] != null) {
                f.placeOnRest(carried[0]);
            }
            return null;
        });
    }

    /** The piece is taken back off the forge's rest onto the tongs. */
    void takeFromRest(Actor smith, ItemStack main) {
        handOver(smith, main, s -> {
            SmithsForgeBlockEntity f = station(s, forge, SmithsForgeBlockEntity.class);
            return f != null ? f.takeFromRest() : null;
        });
    }

    /** The carried piece is lowered into the trough. */
    void lowerCarried(Actor smith, ItemStack main) {
        handOver(smith, main, s -> {
            SmithsTroughBlockEntity t = station(s, trough, SmithsTroughBlockEntity.class);
            // A refusal is reported, but the tongs are emptied either way.
            if (t != null && carried[0] != null && !t.lower(carried[0], TutorialExamples.SMITH)) {
                TutorialExamples.refused("the trough refused the piece in " + lesson.id());
            }
            return null;
        });
    }

    /**
     * The piece comes back out of the trough. If it was immersed and the
     * trough's quench rule says the dwell is done, it comes out cooled.
     */
    void liftToTongs(Actor smith, ItemStack main) {
        handOver(smith, main, s -> {
            SmithsTroughBlockEntity t = station(s, trough, SmithsTroughBlockEntity.class);
            if (t == null) {
                return null;
            }
            // These are read before lift, so they describe the trough while it still holds the
            // piece.
            boolean immersed = t.immersed();
            int duration = t.quenchDuration();
            WorkpieceData piece = t.lift();
            if (piece == null) {
                return null;
            }
            // A piece is cooled only if it was under water and its dwell is done. Otherwise it
            // comes out exactly as it went in.
            return immersed && QuenchRules.done(piece.process(), duration)
                    ? TutorialExamples.cooledFrom(piece, duration)
                    : piece;
        });
    }

    /** Put the trough's piece into the water. */
    void immerse() {
        at(trough, SmithsTroughBlockEntity.class, SmithsTroughBlockEntity::enterWater);
    }

    /** Put a piece in the actor's tongs without taking it from a station. */
    void carry(Actor smith, ItemStack main, WorkpieceData piece) {
        handOver(smith, main, s -> piece);
    }

    /** The finished piece comes off the anvil's output into the actor's hand. */
    void collectToHand(Actor smith) {
        scene.addInstruction((Consumer<PonderScene>) s -> {
            SmithsAnvilBlockEntity a = station(s, anvil, SmithsAnvilBlockEntity.class);
            // With no anvil, an empty stack is used. It is reported as a refusal and still put in
            // the actor's hand.
            ItemStack out = a != null ? a.takeOutput() : ItemStack.f_41583_;
            if (out.m_41619_()) {
                TutorialExamples.refused("nothing to collect in " + lesson.id());
            }
            TutorialActorElement actor = s.resolve(smith.link);
            if (actor != null) {
                actor.hold(out, tongs());
            }
        });
    }

    /** The piece leaves the tongs as the hand's finished stack, for the final beat. */
    void finishFromTongs(Actor smith) {
        finishFromTongs(smith, null);
    }

    void finishFromTongs(Actor smith, @Nullable ItemStack result) {
        scene.addInstruction((Consumer<PonderScene>) s -> {
            WorkpieceData piece = carried[0];
            // Only a quenched piece with nothing left to fit can be finished. Anything else is
            // refused, and the tongs keep the piece.
            if (piece == null || !piece.stage().quenched() || piece.process().needsFitting()) {
                TutorialExamples.refused("no finished piece in the tongs in " + lesson.id());
                return;
            }
            carried[0] = null;
            TutorialActorElement actor = s.resolve(smith.link);
            if (actor != null) {
                // The given result replaces the piece's own target as the finished stack.
                actor.hold(TutorialExamples.finished(piece, result != null ? result : piece.target()), tongs());
            }
        });
    }

    /** The piece the tongs hold this frame. */
    @Nullable
    WorkpieceData carried() {
        return carried[0];
    }

    /** Bright sparks off a station. */
    void sparks(@Nullable BlockPos station) {
        if (station == null) {
            return;
        }
        scene.effects().emitParticles(util.vector().topOf(station).m_82520_(0, 0.05, 0),
                scene.effects().simpleParticleEmitter(ModParticles.SPARK.get(), new Vec3(0, 0.08, 0)),
                4, 1);
    }

    /** Buckets into the trough, by the block's own rule. */
    void water(int buckets) {
        at(trough, SmithsTroughBlockEntity.class, trough -> {
            for (int i = 0; i < buckets; i++) {
                // Capacity is checked before each bucket, so buckets beyond what the trough
                // accepts are dropped.
                if (trough.canAcceptBucket()) {
                    trough.addBucket();
                }
            }
        });
    }

    /** A blade set against the wheel (see {@code SmithsGrindstoneBlockEntity#setPiece}). */
    void atWheel(ItemStack piece) {
        at(grindstone, SmithsGrindstoneBlockEntity.class, grindstone -> grindstone.setPiece(piece));
    }

    /** Let the blade come on, or take it away, against the wheel. */
    void contact(boolean onWheel) {
        nbt(grindstone, SmithsGrindstoneBlockEntity.class, tag -> {
            if (onWheel) {
                tag.m_128362_("Contact", TutorialExamples.SMITH);
            } else {
                tag.m_128473_("Contact");
            }
            // The contact timer restarts both when the blade comes on and when it is taken away.
            tag.m_128405_("ContactTicks", 0);
        });
    }

    // ---- the kit the smith carries ----

    /** Empty iron tongs. */
    static ItemStack tongs() {
        return new ItemStack(ModItems.tongs(SmithingTier.IRON));
    }

    /** Iron tongs holding the piece. */
    static ItemStack tongs(WorkpieceData piece) {
        ItemStack stack = tongs();
        WorkpieceCodec.setHeld(stack, piece);
        return stack;
    }

    static ItemStack hammer() {
        return new ItemStack(ModItems.hammer(SmithingTier.IRON));
    }

    // ---- the actor ----

    /** The smith, with what the scene says they carry. */
    Actor actor(Vec3 at, ItemStack main, ItemStack off) {
        TutorialActorElement element = new TutorialActorElement(at, FACING.m_122424_().m_122435_(), main, off);
        ActorInstruction instruction = new ActorInstruction(12, Direction.DOWN, element);
        scene.addInstruction(instruction);
        Actor actor = new Actor(instruction.createLink(scene.getScene()));
        // The scene waits 12 ticks, matching the 12 ticks of the actor's appearance instruction.
        scene.idle(12);
        return actor;
    }

    final class Actor {

        final ElementLink<TutorialActorElement> link;

        private Actor(ElementLink<TutorialActorElement> link) {
            this.link = link;
        }

        void play(SmithClip clip, InteractionHand hand) {
            // The clip is timed from when the instruction runs, not from when it was queued.
            scene.addInstruction((Consumer<PonderScene>) s -> s.resolve(link).play(clip, hand, s.getCurrentTime()));
        }

        void play(SmithClip clip) {
            play(clip, InteractionHand.MAIN_HAND);
        }

        /** Perform a single clip, and let the scene move on once the frame is done. */
        void act(SmithClip clip, InteractionHand hand) {
            play(clip, hand);
            // The scene waits 2 ticks past the clip's length, so the last frame is shown before
            // the next instruction.
            scene.idle(clip.length + 2);
        }

        void act(SmithClip clip) {
            act(clip, InteractionHand.MAIN_HAND);
        }

        /** A held pose, for the narration to talk over. */
        void ready(@Nullable SmithClip clip) {
            // The clip may be null. It is passed through unchanged.
            scene.addInstruction((Consumer<PonderScene>) s -> s.resolve(link).idle(clip, InteractionHand.MAIN_HAND));
        }

        void walk(Vec3 to, int ticks) {
            scene.addInstruction((Consumer<PonderScene>) s -> s.resolve(link).walk(to, s.getCurrentTime(), ticks));
            // The scene waits for the whole walk, so the next instruction starts at the
            // destination.
            scene.idle(ticks);
        }

        /** Walk to the face of a station and stand square on to it. */
        void goTo(BlockPos station, int ticks) {
            walk(SceneKit.this.stand(station), ticks);
        }

        void face(float yaw) {
            scene.addInstruction((Consumer<PonderScene>) s -> s.resolve(link).face(yaw));
        }

        void hold(ItemStack main, ItemStack off) {
            // Both stacks are taken at queue time, so later changes to the caller's stacks are not
            // shown.
            ItemStack m = main.m_41777_();
            ItemStack o = off.m_41777_();
            scene.addInstruction((Consumer<PonderScene>) s -> s.resolve(link).hold(m, o));
        }

        void hold(ItemStack stack) {
            hold(stack, ItemStack.f_41583_);
        }
    }
}
