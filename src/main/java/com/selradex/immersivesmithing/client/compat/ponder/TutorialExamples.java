package com.selradex.immersivesmithing.client.compat.ponder;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.guide.BundledReference;
import com.selradex.immersivesmithing.client.guide.KnowledgeView;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.work.ForgeJob;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessResolver;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.QuenchRules;
import com.selradex.immersivesmithing.work.ShapingRules;
import com.selradex.immersivesmithing.work.ThermalProfile;
import com.selradex.immersivesmithing.work.ThermalRules;
import com.selradex.immersivesmithing.work.WorkQuality;
import com.selradex.immersivesmithing.work.WorkStage;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The worked examples behind the tutorial scenes.
 *
 * <p>Each example is a real workpiece driven through the real shaping,
 * quench and fitting rules. Every shown step is checked against the outcome
 * the scene shows; a mismatch is counted and logged rather than thrown.
 * {@link #atlas} examples come from the bundled recipes where one is listed,
 * else from a fixed fallback entry, so the choice never depends on registry
 * order; {@link #madeThisWay} reads outcomes only through
 * {@link KnowledgeView#resolve}.
 */
final class TutorialExamples {

    /**
     * A name-based UUID from a fixed string, so every tutorial job has the same owner on every
     * run.
     */
    static final UUID SMITH = UUID.nameUUIDFromBytes(
            "immersive_smithing:tutorial_smith".getBytes(StandardCharsets.UTF_8));

    static final ResourceLocation IRON = new ResourceLocation("minecraft", "iron");

    static final int IDEAL = 6600;

    /** One taught example: the workpiece, its components, and the rules. */
    record Example(String name,
                   ItemStack target,
                   ResourceLocation recipe,
                   ResourceLocation family,
                   ResourceLocation pattern,
                   int units,
                   List<ItemStack> components,
                   ProcessProfile profile,
                   ThermalProfile thermal,
                   boolean shippedRecipe) {

        /** The begun job, every zone at {@code contact} heat. */
        ForgeJob job(int contact) {
            ForgeJob job = new ForgeJob();
            // The id is derived from the example name, so rebuilding an example gives the same job
            // id, and two examples share an id only when they share a name.
            job.id = UUID.nameUUIDFromBytes(("tutorial:" + name).getBytes(StandardCharsets.UTF_8));
            job.owner = SMITH;
            job.lastTouch = 0L;
            job.recipeId = recipe;
            job.family = family;
            job.anvilPattern = pattern;
            job.units = units;
            // Recoverable starts equal to units when the job begins.
            job.recoverable = units;
            job.target = target.m_41777_();
            job.escrow = components.stream().map(ItemStack::m_41777_).toList();
            job.sockets = sockets();
            job.profile = profile;
            job.thermal = thermal;
            job.workScale = ProcessResolver.workScale(units);
            // Three zones, all at contact heat; plan() clamps zone indexes to this length.
            job.heat = new int[] { contact, contact, contact };
            return job;
        }

        /** The job's drawn workpiece at {@code temperature}. */
        WorkpieceData forged(int temperature) {
            return job(temperature).draw();
        }

        /** One socket per component, named from the profile where it names one. */
        List<ProcessState.Socket> sockets() {
            List<ProcessState.Socket> out = new ArrayList<>();
            for (int i = 0; i < components.size(); i++) {
                // Components beyond the profile's named sockets are called "component". Two parts
                // against one named socket give [named, "component"].
                String name = i < profile.sockets().size()
                        ? profile.sockets().get(i) : "component";
                // Every socket starts unattached; fitted() is the only step here that attaches
                // one.
                out.add(new ProcessState.Socket(name, List.of(components.get(i).m_41777_()), false));
            }
            return out;
        }
    }

    /** A bundled recipe path (or null), with the pattern and parts of the fallback example. */
    private record Source(String recipe, String pattern, Item[] parts) {}

    /**
     * One example per profile. Entries with a recipe path use that bundled
     * recipe when it is present; the rest build an example from the listed
     * pattern and parts, listed as data so the choice cannot depend on
     * registry order.
     */
    private static final Map<String, Source> ATLAS = Map.ofEntries(
            Map.entry("straight_blade", new Source("smithing/iron_sword", "sword", new Item[0])),
            Map.entry("short_blade", new Source(null, "dagger", new Item[] { Items.f_42398_ })),
            Map.entry("curved_blade", new Source(null, "saber",
                    new Item[] { Items.f_42398_, Items.f_42749_ })),
            Map.entry("curved_thrown", new Source(null, "boomerang", new Item[] { Items.f_42454_ })),
            Map.entry("polearm_head", new Source(null, "spear", new Item[] { Items.f_42398_ })),
            Map.entry("chopping_head", new Source("smithing/iron_axe", "axe", new Item[0])),
            Map.entry("pick_head", new Source("smithing/iron_pickaxe", "pickaxe", new Item[0])),
            Map.entry("hammer_head", new Source(null, "warhammer",
                    new Item[] { Items.f_42398_, Items.f_42454_ })),
            Map.entry("digging_plate", new Source("smithing/iron_shovel", "shovel", new Item[0])),
            Map.entry("armor_plate", new Source("smithing/iron_chestplate", "chestplate", new Item[0])),
            Map.entry("shield_hardware", new Source(null, "shield",
                    new Item[] { Items.f_42647_, Items.f_42454_ })),
            Map.entry("ranged_hardware", new Source(null, "heavy_crossbow",
                    new Item[] { Items.f_42401_, Items.f_42454_, Items.f_42647_ })),
            Map.entry("generic", new Source("smithing/shears", "generic_tool", new Item[0])));

    /**
     * The atlas example of {@code profilePath}, or {@code null} when the
     * bundled profile or the atlas entry is missing.
     */
    static Example atlas(String profilePath) {
        ProcessProfile profile = BundledReference.profile(profilePath);
        Source source = ATLAS.get(profilePath);
        // Both lookups must succeed. An atlas entry whose profile is not bundled yields null
        // rather than an example without rules.
        if (profile == null || source == null) {
            return null;
        }
        ThermalProfile thermal = thermal(profile);
        if (source.recipe() != null) {
            BundledReference.BundledRecipe recipe = BundledReference.recipe(source.recipe());
            // A listed recipe path that is not bundled falls through to the fallback, whose parts
            // array for those entries is empty.
            if (recipe != null) {
                return new Example(profilePath, recipe.result().m_41777_(),
                        ImmersiveSmithing.id(source.recipe()), recipe.material(),
                        recipe.anvilPattern(), recipe.units(), recipe.auxiliary(),
                        profile, thermal, true);
            }
        }
        List<ItemStack> parts = new ArrayList<>();
        for (Item item : source.parts()) {
            parts.add(new ItemStack(item));
        }
        // No bundled recipe: an iron example under its own "example/" id.
        return new Example(profilePath, ItemStack.f_41583_,
                ImmersiveSmithing.id("example/" + profilePath), IRON,
                ImmersiveSmithing.id(source.pattern()), 18, List.copyOf(parts),
                profile, thermal, false);
    }

    /** The straight-blade example: the bundled iron sword. */
    static Example ironSword() {
        return atlas("straight_blade");
    }

    /**
     * The bundled iron thermal curve when present, else the profile's declared
     * one, else the default.
     */
    static ThermalProfile thermal(ProcessProfile profile) {
        // The bundled iron curve wins over the profile's own heat, so every example cools on the
        // same curve whatever its profile declares.
        ThermalProfile iron = BundledReference.thermal("iron");
        if (iron != null) {
            return iron;
        }
        return profile.heat() != null ? profile.heat() : ThermalProfile.DEFAULT;
    }

    /**
     * Lands one taught strike through the real rules and checks it reaches
     * the outcome the scene shows.
     */
    static WorkpieceData strike(WorkpieceData piece, int op, ShapingRules.Strength strength,
                                int heat, ShapingRules.Outcome expected) {
        // The strike works on a copy. A refused blow leaves the passed piece untouched, and only a
        // changed outcome swaps in the new state.
        ProcessState next = piece.process().copy();
        ShapingRules.StrikeResult result = ShapingRules.strike(next, op, strength, heat);
        check(result.outcome() == expected,
                "blow " + op + " on " + piece.process().profile.id()
                        + " gave " + result.outcome() + ", the scene shows " + expected);
        return result.outcome().changed() ? piece.withProcess(next) : piece;
    }

    /** Turns the workpiece over and bumps its revision. */
    static WorkpieceData flipped(WorkpieceData piece) {
        ProcessState next = piece.process().copy();
        next.flipped = !next.flipped;
        // Turning, cooling and fitting each bump the revision once.
        next.revision++;
        return piece.withProcess(next);
    }

    /**
     * Walks {@code piece} through its whole shaping at a fixed heat, flipping
     * whenever the next operation is on the other face, checking every blow
     * is accepted and reporting each new state to {@code beats} with the
     * operation struck, or -1 for a turn.
     */
    static WorkpieceData shapeAll(WorkpieceData piece, int contact,
                                  BiConsumer<WorkpieceData, Integer> beats) {
        WorkpieceData current = piece;
        // The 400-pass guard bounds the walk if the rules never report completion. A turn uses a
        // pass too, and a walk cut off by the guard is caught by the check below.
        for (int guard = 0; guard < 400 && !current.process().allComplete(); guard++) {
            ProcessState p = current.process();
            int op = ShapingRules.nextOperation(p);
            // A negative operation on an unfinished piece counts as a violation and ends the walk,
            // rather than spinning until the guard runs out.
            if (op < 0) {
                check(false, "no next operation on an unfinished " + p.profile.id());
                break;
            }
            // The face is checked first, so a blow on the wrong face is never tried; a turn
            // reported as -1 comes instead.
            if (p.profile.operations().get(op).face().matches(p.flipped)) {
                current = strike(current, op, ShapingRules.Strength.NORMAL, contact,
                        ShapingRules.Outcome.ACCEPTED);
                beats.accept(current, op);
            } else {
                current = flipped(current);
                beats.accept(current, -1);
            }
        }
        check(current.process().allComplete(), "shaping did not finish " + piece.process().profile.id());
        return current;
    }

    /** One planned beat: a strike (op ≥ 0) or the shown turn (op = -1). */
    record Beat(int op, boolean turn, int at) {}

    /**
     * Plans a walk from the real shaping state: the operations in sequence,
     * a turn whenever the next operation sits on the other face, and each
     * strike at the starting heat cooled by the elapsed time. Stops at
     * {@code maxBeats}, at completion, or at the first refused blow;
     * {@code placed} is not mutated.
     */
    static List<Beat> plan(WorkpieceData placed, int interval, int maxBeats) {
        List<Beat> beats = new ArrayList<>();
        ProcessState p = placed.process().copy();
        // Start heats are taken once. Each strike's heat is cooled from these over the total
        // elapsed time, not from the previous strike's heat.
        int[] start = p.heat.clone();
        int t = 0;
        while (beats.size() < maxBeats && !p.allComplete()) {
            // Time advances before every beat, turns included, so a turn costs a full interval.
            // With interval 20 and a turn first, the first strike lands at t = 40.
            t += interval;
            int op = ShapingRules.nextOperation(p);
            if (op < 0) {
                break;
            }
            if (!p.profile.operations().get(op).face().matches(p.flipped)) {
                p.flipped = !p.flipped;
                beats.add(new Beat(-1, true, t));
                continue;
            }
            int zone = p.profile.operations().get(op).zone();
            // The zone index is clamped to the last heat entry, so an operation naming a zone past
            // the array cools from that last zone's start heat.
            int heat = ThermalRules.cool(start[Math.min(zone, start.length - 1)], t, p.thermal, 1.0);
            // This strikes the private copy, so a refused outcome stops the plan without touching
            // placed.
            ShapingRules.StrikeResult result = ShapingRules.strike(p, op, ShapingRules.Strength.NORMAL, heat);
            if (result.outcome() != ShapingRules.Outcome.ACCEPTED) {
                break; // never teach a shown blow the rules refuse
            }
            beats.add(new Beat(op, false, t));
        }
        return beats;
    }

    /** A taught number the rules refused to produce — counted and logged. */
    static void refused(String what) {
        check(false, what);
    }

    /**
     * Quenches every zone of {@code shaped} over the full quench window and
     * tempers it, checking that the quench ends done.
     */
    static WorkpieceData cooled(WorkpieceData shaped) {
        ProcessState next = shaped.process().copy();
        int duration = QuenchRules.duration(next, 1.0);
        // The quench runs the maximum ticks for this duration, so the check below tests the full
        // window.
        next.quenchTicks = QuenchRules.maxTicks(duration);
        for (int z = 0; z < next.heat.length; z++) {
            next.heat[z] = ThermalRules.quenchCool(next.heat[z], next.quenchTicks, duration);
        }
        check(QuenchRules.done(next, duration), "the example quench of " + next.profile.id() + " is not done");
        next.quenchControl = QuenchRules.control(next, duration);
        // This uses the config's default heat weight rather than the server's configured value, so
        // the taught grade is the same on every server.
        int forge = WorkQuality.forgeScore(next, shaped.forgeScore(),
                ServerConfig.WORK_HEAT_WEIGHT.getDefault());
        // A non-negative anvil score is kept as it is. Only a negative, ungraded one is computed
        // from the cooled state.
        int anvil = shaped.anvilScore() >= 0 ? shaped.anvilScore()
                : WorkQuality.anvilScore(next, shaped.anvilScore());
        next.stage = WorkStage.COOLED;
        next.revision++;
        // Faulty only ever turns on here: an already faulty piece stays faulty, and a burnt state
        // makes it faulty.
        return shaped.withScores(forge, anvil, shaped.faulty() || next.burnt, next);
    }

    /**
     * Grades the quench {@code lifted} already went through over
     * {@code duration} and tempers it.
     */
    static WorkpieceData cooledFrom(WorkpieceData lifted, int duration) {
        ProcessState next = lifted.process().copy();
        // Unlike cooled(), the heat and quench ticks already on lifted are graded as they stand,
        // and nothing checks that the quench is done.
        next.quenchControl = QuenchRules.control(next, duration);
        int forge = WorkQuality.forgeScore(next, lifted.forgeScore(),
                ServerConfig.WORK_HEAT_WEIGHT.getDefault());
        int anvil = lifted.anvilScore() >= 0 ? lifted.anvilScore()
                : WorkQuality.anvilScore(next, lifted.anvilScore());
        next.stage = WorkStage.COOLED;
        next.revision++;
        return lifted.withScores(forge, anvil, lifted.faulty() || next.burnt, next);
    }

    /** Sets every zone of {@code piece} to {@code temperature}, as a scene cutaway. */
    static WorkpieceData reheated(WorkpieceData piece, int temperature) {
        ProcessState next = piece.process().copy();
        Arrays.fill(next.heat, temperature);
        next.heatTick = -1L; // a scene cutaway carries no real-tick history
        return piece.withProcess(next);
    }

    /** Marks one real socket fit; only a real socket can be taught. */
    static WorkpieceData fitted(WorkpieceData cooled, int socket) {
        ProcessState next = cooled.process().copy();
        // An already attached socket counts as a violation, so each socket is taught fitted once.
        check(socket >= 0 && socket < next.sockets.size() && !next.sockets.get(socket).attached(),
                "socket " + socket + " cannot be fitted");
        if (socket < 0 || socket >= next.sockets.size()) {
            return cooled;
        }
        ProcessState.Socket s = next.sockets.get(socket);
        // Name and stacks carry over; only the attached flag changes.
        next.sockets.set(socket, new ProcessState.Socket(s.name(), s.stacks(), true));
        next.stage = WorkStage.FITTING;
        next.revision++;
        return cooled.withProcess(next);
    }

    /** The piece's target stack, stamped with its grades. */
    static ItemStack finished(WorkpieceData piece) {
        return finished(piece, piece.target());
    }

    /**
     * A single {@code as} stamped with the piece's grades, or the empty stack
     * when {@code as} is empty.
     */
    static ItemStack finished(WorkpieceData piece, ItemStack as) {
        // The result is always a single item, whatever the count of as.
        ItemStack stack = as.m_41619_() ? ItemStack.f_41583_ : as.m_255036_(1);
        if (!stack.m_41619_()) {
            // Negative scores are clamped to 0 before stamping.
            new QualityData(Math.max(0, piece.forgeScore()), Math.max(0, piece.anvilScore()),
                    piece.faulty()).apply(stack);
        }
        return stack;
    }

    /**
     * The result of the smithing recipe that resolves to {@code profile}, by
     * smallest item id, read through the client {@link KnowledgeView}; the
     * empty stack when there is no world, no view, or no such recipe.
     */
    static ItemStack madeThisWay(ResourceLocation profile) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !KnowledgeView.available()) {
            return ItemStack.f_41583_;
        }
        Item best = null;
        String bestName = null;
        for (SmithingRecipe recipe : mc.f_91073_.m_7465_()
                .m_44013_(ModRecipeTypes.SMITHING.get())) {
            ProcessProfile resolved = KnowledgeView.resolve(recipe);
            if (resolved == null || !resolved.id().equals(profile)) {
                continue;
            }
            Item item = recipe.resultItem();
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            String name = key == null ? "" : key.toString();
            // The smallest registry id string wins, so the answer does not depend on recipe order.
            // A tie keeps the first recipe seen.
            if (bestName == null || name.compareTo(bestName) < 0) {
                best = item;
                bestName = name;
            }
        }
        return best == null ? ItemStack.f_41583_ : new ItemStack(best);
    }

    /**
     * One counter is shared by every example and never reset in this class.
     */
    private static final AtomicInteger INVALID = new AtomicInteger();

    /**
     * A failure is counted and logged, never thrown, so a scene still plays when an example breaks
     * the rules.
     */
    private static void check(boolean ok, String what) {
        if (ok) {
            return;
        }
        INVALID.incrementAndGet();
        ImmersiveSmithing.LOGGER.error("Tutorial example not valid under the rules: {}", what);
    }

    /** Rule violations counted so far. */
    static int invalidBeats() {
        return INVALID.get();
    }

    private TutorialExamples() {
    }
}
