/*
 * Turns work-event packets into client-side sounds and particles, and keeps looping sounds running
 * for stations whose activity is continuous. present drops events that are unloaded or far from
 * the player, then either plays them at once or queues them in IMPACTS with a due time that tick
 * later drains through play. Renderers report stations through seen, and tick walks SEEN to expire
 * old or distant entries. For each remaining forge, trough or grindstone it starts a Loop, adds
 * quench detail and checks the ready cue. Every particle spawn draws from one shared per-tick
 * budget through count, and stopAll clears the loops, maps and queue together.
 */
package com.selradex.immersivesmithing.client.work;

import com.selradex.immersivesmithing.block.SmithsForgeBlock;
import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.client.ClientEffects;
import com.selradex.immersivesmithing.client.presentation.PresentationClock;
import com.selradex.immersivesmithing.client.screen.SmithingGui;
import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.network.packet.WorkEventPacket;
import com.selradex.immersivesmithing.registry.ModParticles;
import com.selradex.immersivesmithing.registry.ModSounds;
import com.selradex.immersivesmithing.work.QuenchRules;
import com.selradex.immersivesmithing.work.ShapingRules;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.ThermalProfile;
import com.selradex.immersivesmithing.work.ThermalRules;
import com.selradex.immersivesmithing.work.WorkEvents;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side effects for work events: particles plus one-shot sounds for
 * bursts, and a few continuous loops for sources that aren't bursts at all
 * (forge FIRE, trough HISS, grindstone SCRAPE).
 */
public final class WorkEffects {

    // --- Cross-instance call-rate guards --------------------------------------

    /** Per-game-tick spawn budget. */
    private static final int STATION_BUDGET = 64;
    /**
     * Game time at which the budget was last refilled; starting at -1 forces a refill on the first
     * call.
     */
    private static long budgetTick = -1;
    /**
     * Spawns still allowed in the current tick, shared by every event, ambient effect and station.
     */
    private static int budget;

    /**
     * Grants up to n spawns after config scaling, taken from the shared budget, and refills the
     * budget to 64 on the first call in a new game tick. Example: if scaling leaves 9 but only 5
     * remain, it returns 5 and the budget drops to 0, so later requests this tick get 0. Callers
     * spawn exactly the returned count.
     */
    private static int count(int n, ClientLevel level) {
        if (budgetTick != level.m_46467_()) {
            budgetTick = level.m_46467_();
            budget = STATION_BUDGET;
        }
        final int out = Math.min(budget, ClientConfig.scaleParticles(n));
        budget -= out;
        return out;
    }

    // --- Scene-synced impacts -------------------------------------------------

    private record Impact(WorkEventPacket e, double due) {}
    /**
     * Events waiting for their due time, in the order they were queued; tick plays entries from
     * the head while the head is due.
     */
    private static final ArrayDeque<Impact> IMPACTS = new ArrayDeque<>();
    /**
     * Queue bound: when it is full, present drops the oldest entry to make room for the new one.
     */
    private static final int CAP = 16;

    /**
     * Presentation time in milliseconds at 50 ms per world tick, the same scale as the delays
     * computed in present.
     */
    static double nowMillis() {
        return PresentationClock.worldTicks() * 50.0;
    }

    // --- Presentation ---------------------------------------------------------

    public static void present(WorkEventPacket e, ClientLevel level, int contactDelayTicks) {
        final Minecraft mc = Minecraft.m_91087_();
        // Skips events when there is no local player or the event's block is not loaded.
        if (mc.f_91074_ == null || !level.m_46805_(e.pos())) return;
        // Squared distance against 1600, so only events within 40 blocks are shown.
        if (mc.f_91074_.m_20238_(Vec3.m_82512_(e.pos())) > 40 * 40) return;

        // Own strikes on the focused station are presented at their impact instant
        // instead of on packet receipt; other contacts use the given delay.
        boolean mySwing = e.actorId() == mc.f_91074_.m_19879_();
        // Zero means the event plays immediately.
        double delayMs = 0.0;
        // Own strikes (STRIKE and REFUSED) on the focused station wait for the swing's contact instant.
        if (mySwing && (e.type() == WorkEvents.STRIKE || e.type() == WorkEvents.REFUSED)
                && StationFocus.focusedOn(e.pos())) {
            // The wait is derived from the swing's sequence number so sound and sparks line up
            // with the animation's contact.
            delayMs = SceneTools.millisUntilImpact(e.sequence());
        } else if (contactDelayTicks > 0) delayMs = Math.min(8, contactDelayTicks) * 50.0;

        // Example: a contactDelayTicks of 12 is capped at 8, giving 400 ms, so the event is queued
        // due at now plus 400 and tick plays it later.
        if (delayMs > 0) {
            // Evicts the oldest pending event so the queue never exceeds CAP.
            if (IMPACTS.size() == CAP) IMPACTS.removeFirst();
            IMPACTS.addLast(new Impact(e, nowMillis() + delayMs));
            return;
        }
        play(e, level);
    }

    /**
     * Spawns the effect for one event, called directly from present or later from tick. The loaded
     * check is repeated because a queued event's chunk may unload while it waits. Facing, random
     * source, clamped strength and the flash setting are shared by the cases below.
     */
    private static void play(WorkEventPacket e, ClientLevel level) {
        if (!level.m_46805_(e.pos())) return;
        final Direction facing = WorkTargets.facing(level, e.pos());
        final RandomSource r = level.f_46441_;
        final float str = e.clampedStrength();
        // With reduced flashes, spark counts drop and the lit bellows particle is swapped for the
        // plain one.
        final boolean flashes = !ClientConfig.get(ClientConfig.REDUCED_FLASHES);

        switch (e.type()) {
            case WorkEvents.STRIKE, WorkEvents.REFUSED -> {
                // The hit point follows the workpiece surface when the anvil holds a piece,
                // otherwise the anvil's work center.
                final Vec3 at = anvilPoint(level, e.pos(), facing, e.x(), e.y());
                // REFUSED events share the hit point but only play the cold strike sound.
                final boolean hot = e.type() == WorkEvents.STRIKE;
                // HEAVY_BIT flags an overweight impact. The low four bits carry the outcome as a
                // ShapingRules.Outcome ordinal, so reordering that enum changes which strikes
                // count as overworked.
                final boolean overweightImpact = (e.data() & WorkEvents.HEAVY_BIT) != 0;
                // Masking with 0x0f keeps an outcome ordinal from 0 to 15.
                final int outcome = e.data() & 0x0f;
                if (hot) {
                    // The heavy sound takes priority; the perfect sound needs strength of at least
                    // 0.95.
                    final SoundEvent sound = overweightImpact
                            ? ModSounds.ANVIL_STRIKE_HEAVY.get()
                            : str >= 0.95F ? ModSounds.ANVIL_STRIKE_PERFECT.get()
                                           : ModSounds.ANVIL_STRIKE.get();
                    // Pitch rises with strength: at strength 0.5 it is 0.92 + 0.08 = 1.00, plus up
                    // to 0.04 of random variation.
                    play(level, at, sound, 1.0F, 0.92F + str * 0.16F + r.m_188501_() * 0.04F);
                    // Example: strength 1.0 with flashes on requests 3 + 6 = 9 sparks before
                    // config scaling and the budget; with flashes off it requests 2.
                    final int n = count(flashes ? 3 + Math.round(str * 6) : 2, level);
                    for (int i = 0; i < n; i++) {
                        level.m_7106_(ModParticles.SPARK.get(),
                                at.f_82479_, at.f_82480_ + 0.02, at.f_82481_,
                                (r.m_188500_() - 0.5) * 0.18, 0.06 + r.m_188500_() * 0.12,
                                (r.m_188500_() - 0.5) * 0.18);
                    }
                    // Overworked strikes request three of this particle, every other outcome one.
                    final int scale = count(outcome == ShapingRules.Outcome.OVERWORKED.ordinal() ? 3 : 1, level);
                    for (int i = 0; i < scale; i++) {
                        level.m_7106_(ParticleTypes.f_123783_,
                                at.f_82479_ + (r.m_188500_() - 0.5) * 0.1, at.f_82480_ + 0.03,
                                at.f_82481_ + (r.m_188500_() - 0.5) * 0.1, 0, 0, 0);
                    }
                } else {
                    // Quieter, lower-pitched clink for refused strikes.
                    play(level, at, ModSounds.ANVIL_STRIKE_COLD.get(), 0.7F,
                            0.8F + r.m_188501_() * 0.1F);
                }
            }
            case WorkEvents.PUMP -> {
                // The event's x, y, z are station-local, converted to world space through the
                // facing.
                final Vec3 at = local(e, facing);
                play(level, at, ModSounds.BELLOWS.get(), 0.8F, 0.9F + r.m_188501_() * 0.15F);
                // Particles come from a fixed station-local point rather than the event's
                // coordinates.
                final Vec3 mouth = StationLayout.toWorld(e.pos(), facing, 0.5, 0.25, 0.30);
                // The property is checked for presence before reading, so a block without LIT
                // counts as unlit.
                final boolean lit = level.m_8055_(e.pos()).m_61138_(SmithsForgeBlock.LIT)
                        && level.m_8055_(e.pos()).m_61143_(SmithsForgeBlock.LIT);
                // A lit forge requests three particles, an unlit one a single particle; only lit
                // with flashes on uses the brighter type.
                final var particle = lit && flashes ? ParticleTypes.f_175834_ : ParticleTypes.f_123762_;
                for (int i = 0, n = count(lit ? 3 : 1, level); i < n; i++) {
                    level.m_7106_(particle,
                            mouth.f_82479_ + (r.m_188500_() - 0.5) * 0.35,
                            mouth.f_82480_ + r.m_188500_() * 0.15,
                            mouth.f_82481_ + (r.m_188500_() - 0.5) * 0.35,
                            0, 0.03 + r.m_188500_() * 0.03, 0);
                }
            }
            case WorkEvents.TURN -> play(level, local(e, facing), ModSounds.BILLET_TURN.get(),
                    0.6F, 1.0F + r.m_188501_() * 0.1F);
            case WorkEvents.DRAW, WorkEvents.COMMIT -> {
                final Vec3 at = local(e, facing);
                // Offsets are in world space: up to 0.15 either way on x and 0.05 on z.
                for (int i = 0, n = count(flashes ? 6 : 2, level); i < n; i++) {
                    level.m_7106_(ModParticles.SPARK.get(),
                            at.f_82479_ + (r.m_188500_() - 0.5) * 0.3, at.f_82480_ + 0.05,
                            at.f_82481_ + (r.m_188500_() - 0.5) * 0.1,
                            0, 0.05 + r.m_188500_() * 0.06, 0);
                }
            }
            case WorkEvents.FLIP -> play(level, local(e, facing), ModSounds.FLIP.get(), 0.6F, 1.1F);
            case WorkEvents.FIT -> {
                final Vec3 at = local(e, facing);
                for (int i = 0, n = count(4, level); i < n; i++) {
                    level.m_7106_(ParticleTypes.f_123797_,
                            at.f_82479_ + (r.m_188500_() - 0.5) * 0.3, at.f_82480_ + 0.08,
                            at.f_82481_ + (r.m_188500_() - 0.5) * 0.3, 0, 0.02, 0);
                }
            }
            case WorkEvents.COMPLETE -> {
                final Vec3 at = local(e, facing);
                // Pitch climbs 0.12 per unit of data: data 0 gives 0.7, data 3 gives 1.06.
                final float pitch = 0.7F + 0.12F * e.data();
                play(level, at, ModSounds.WORK_READY.get(), 0.9F, pitch);
                final int n = count(flashes ? 10 : 3, level);
                for (int i = 0; i < n; i++) {
                    // Data of 3 or more switches to a different particle type.
                    level.m_7106_(e.data() >= 3 ? ParticleTypes.f_123810_ : ParticleTypes.f_123797_,
                            at.f_82479_ + (r.m_188500_() - 0.5) * 0.4,
                            at.f_82480_ + 0.1 + r.m_188500_() * 0.2,
                            at.f_82481_ + (r.m_188500_() - 0.5) * 0.4, 0, 0.02, 0);
                }
            }
            case WorkEvents.LIFT -> {
                final Vec3 at = local(e, facing);
                for (int i = 0, n = count(5, level); i < n; i++) {
                    level.m_7106_(ParticleTypes.f_123803_,
                            at.f_82479_ + (r.m_188500_() - 0.5) * 0.4, at.f_82480_ + 0.4,
                            at.f_82481_ + (r.m_188500_() - 0.5) * 0.2, 0, 0, 0);
                }
            }
            case WorkEvents.GRIND -> {
                final Vec3 at = local(e, facing);
                // Sparks are thrown out of the station's front face.
                final Vec3 out = StationLayout.dirToWorld(facing, new Vec3(0.0, 0.0, -1.0));
                for (int i = 0, n = count(flashes ? 5 : 2, level); i < n; i++) {
                    // Spark speed along the front lies between 0.12 and 0.24, with a small random
                    // sideways spread.
                    final double speed = 0.12 + r.m_188500_() * 0.12;
                    level.m_7106_(ModParticles.SPARK.get(),
                            at.f_82479_, at.f_82480_, at.f_82481_,
                            out.f_82479_ * speed + (r.m_188500_() - 0.5) * 0.04,
                            0.04 + r.m_188500_() * 0.05,
                            out.f_82481_ * speed + (r.m_188500_() - 0.5) * 0.04);
                }
            }
            case WorkEvents.SHAPED -> {
                play(level, local(e, facing), ModSounds.ANVIL_FINISH.get(), 0.8F, 1.2F);
            }
            case WorkEvents.STAMP -> {
                final Vec3 at = local(e, facing);
                play(level, at, ModSounds.STAMP.get(), 0.9F, 1.0F);
                for (int i = 0, n = count(flashes ? 6 : 2, level); i < n; i++) {
                    level.m_7106_(ModParticles.SPARK.get(),
                            at.f_82479_, at.f_82480_ + 0.04, at.f_82481_,
                            (r.m_188500_() - 0.5) * 0.10, 0.05,
                            (r.m_188500_() - 0.5) * 0.10);
                }
            }
            default -> { }
        }
    }

    /**
     * Converts the event's station-local x, y, z to a world point using the station's facing.
     */
    private static Vec3 local(WorkEventPacket e, Direction facing) {
        return StationLayout.toWorld(e.pos(), facing, e.x(), e.y(), e.z());
    }

    /**
     * Maps an anvil event's face coordinates onto the workpiece's surface, or
     * falls back to the anvil's work center when no piece is present.
     */
    private static Vec3 anvilPoint(ClientLevel level, BlockPos pos, Direction facing,
                                   float u, float v) {
        // Without an anvil block entity or a workpiece, the point falls back to the fixed anvil
        // work center.
        if (!(level.m_7702_(pos) instanceof SmithsAnvilBlockEntity anvil)
                || anvil.workpiece() == null) {
            return StationLayout.toWorld(pos, facing, StationLayout.ANVIL_WORK_CENTER);
        }
        final WorkpieceData wp = anvil.workpiece();
        final WorkpieceShape shape = WorkpieceShape.of(wp);
        // u is clamped to 0..1 and v to -0.5..0.5 before v is mapped through the piece's flipped
        // state onto the visible face.
        final Vec3 local = shape.point(Math.max(0, Math.min(1, u)),
                WorkpieceShape.visibleV(Math.max(-0.5F, Math.min(0.5F, v)), wp.process().flipped));
        return StationLayout.toWorld(pos, facing, WorkTargets.pieceToAnvil(local));
    }

    /**
     * Scales the given volume by the configured effect volume; a configured value of zero or less
     * plays nothing.
     */
    private static void play(ClientLevel level, Vec3 at, SoundEvent sound,
                             float volume, float pitch) {
        final float configured = (float) ClientConfig.get(ClientConfig.EFFECT_SOUND_VOLUME);
        if (configured <= 0F) return;
        level.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.BLOCKS,
                volume * configured, pitch, false);
    }

    // --- Continuous loops: forge fire, quench hiss, grindstone scrape ---------
    //
    // Sources are discovered from SEEN: a station stays a candidate while it was
    // seen recently and is close to the player.

    static final class Loop extends AbstractTickableSoundInstance {

        /**
         * The kind selects the looping sound in the constructor and the volume base in the tick.
         */
        enum Kind { FIRE, HISS, SCRAPE }

        private final BlockPos pos;
        private final Kind kind;

        Loop(BlockPos pos, Kind kind) {
            super(switch (kind) {
                case FIRE -> ModSounds.FORGE_FIRE_LOOP.get();
                case HISS -> ModSounds.QUENCH_LOOP.get();
                case SCRAPE -> ModSounds.GRIND_SCRAPE.get();
            }, SoundSource.BLOCKS, RandomSource.m_216327_());
            this.pos = pos;
            this.kind = kind;
            // Loops with no delay between repeats and starts almost silent, so the first tick sets
            // the real volume.
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 0.01F;
            // The sound is centered on the station's block.
            this.f_119575_ = pos.m_123341_() + 0.5;
            this.f_119576_ = pos.m_123342_() + 0.5;
            this.f_119577_ = pos.m_123343_() + 0.5;
        }

        /**
         * Derives 0..1 activity from station state, 0 meaning inactive. FIRE: 0.25 + 0.75 × air /
         * AIR_MAX while lit, so half air gives 0.625. HISS: 1 − progress / 1000 while immersed, so
         * progress 400 gives 0.6, never below 0. SCRAPE: 1 while the grindstone has contact.
         */
        static float intensity(ClientLevel level, BlockPos pos, Kind kind) {
            final BlockEntity be = level.m_7702_(pos);
            return switch (kind) {
                case FIRE -> be instanceof SmithsForgeBlockEntity f
                        && f.m_58900_().m_61138_(SmithsForgeBlock.LIT)
                        && f.m_58900_().m_61143_(SmithsForgeBlock.LIT)
                        ? 0.25F + 0.75F * f.air() / (float) ThermalRules.AIR_MAX : 0F;
                case HISS -> be instanceof SmithsTroughBlockEntity t && t.quenchPiece() != null && t.immersed()
                        ? Math.max(0F, 1F - QuenchRules.progress(
                                t.quenchPiece().process(), t.quenchDuration()) / 1000F) : 0F;
                case SCRAPE -> be instanceof SmithsGrindstoneBlockEntity g && g.contact() != null ? 1F : 0F;
            };
        }

        /**
         * Stops the sound; used by stopAll.
         */
        void end() { m_119609_(); }

        /**
         * Each tick stops the loop if the level is gone, the block is unloaded or intensity is
         * 0.02 or less; otherwise volume is intensity × base × configured volume, for example
         * 0.625 × 0.35 × 1 ≈ 0.22 for a forge.
         */
        @Override
        public void m_7788_() {
            final Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || !mc.f_91073_.m_46805_(pos)) { m_119609_(); return; }
            final float intensity = intensity(mc.f_91073_, pos, kind);
            if (intensity <= 0.02F) { m_119609_(); return; }
            final float base = kind == Kind.FIRE ? 0.35F : kind == Kind.HISS ? 0.8F : 0.6F;
            f_119573_ = intensity * base * (float) ClientConfig.get(ClientConfig.EFFECT_SOUND_VOLUME);
        }
    }

    /**
     * At most one loop per station position; tick replaces entries only once their loop has
     * stopped.
     */
    private static final Map<BlockPos, Loop> LOOPS = new HashMap<>();
    /**
     * Last game time a renderer reported each station, used by tick to expire and walk candidates.
     */
    private static final Map<BlockPos, Long> SEEN = new HashMap<>();

    /** Renderer hook: refreshes the station's visibility entry. */
    public static void seen(BlockEntity be) {
        // Only levels that PresentationClock treats as the world are recorded.
        if (PresentationClock.isWorld(be.m_58904_())) {
            SEEN.put(be.m_58899_().m_7949_(), be.m_58904_().m_46467_());
        }
    }

    /**
     * Client-tick upkeep: flush due impacts, drop stale or distant stations,
     * start loops for active sources, and run ambient detail and cues for the
     * rest.
     */
    public static void tick() {
        final Minecraft mc = Minecraft.m_91087_();
        final ClientLevel level = mc.f_91073_;
        // With no level or player, every loop and cached state is dropped.
        if (level == null || mc.f_91074_ == null) { stopAll(); return; }
        {
            final double now = nowMillis();
            // Plays every queued event whose due time has passed, oldest first.
            while (!IMPACTS.isEmpty() && IMPACTS.peekFirst().due <= now) {
                final Impact impact = IMPACTS.removeFirst();
                play(impact.e, level);
            }

            final long gameTime = level.m_46467_();
            final Iterator<Map.Entry<BlockPos, Long>> it = SEEN.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<BlockPos, Long> entry = it.next();
                final BlockPos pos = entry.getKey();
                // An entry expires after more than 100 ticks unseen or beyond 24 blocks (576
                // squared).
                if (gameTime - entry.getValue() > 100
                        || mc.f_91074_.m_20238_(Vec3.m_82512_(pos)) > 24.0 * 24.0) {
                    it.remove();
                    continue;
                }
                final BlockEntity be = level.m_7702_(pos);
                final Loop.Kind kind = be instanceof SmithsForgeBlockEntity ? Loop.Kind.FIRE
                        : be instanceof SmithsTroughBlockEntity ? Loop.Kind.HISS
                        : be instanceof SmithsGrindstoneBlockEntity ? Loop.Kind.SCRAPE : null;
                // Other block entities stay in SEEN but get no loop, ambient detail or cue.
                if (kind == null) continue;
                // The 0.02 threshold matches the one at which a running Loop stops itself.
                if (Loop.intensity(level, pos, kind) > 0.02F) {
                    final Loop existing = LOOPS.get(pos);
                    // A new loop starts only when none exists or the previous one has stopped,
                    // keeping one per station.
                    if (existing == null || existing.m_7801_()) {
                        final Loop loop = new Loop(pos, kind);
                        LOOPS.put(pos, loop);
                        mc.m_91106_().m_120367_(loop);
                    }
                }
                ambient(level, pos, be);
                cue(pos, be);
            }
            // Drops stopped loops so the next active period can start a fresh one.
            LOOPS.values().removeIf(Loop::m_7801_);
            // Ready states of stations no longer in SEEN are forgotten, so a returning station
            // starts with no previous state.
            READY.keySet().retainAll(SEEN.keySet());
        }
    }

    /**
     * Last observed ready state per station, compared against the new one to find the
     * false-to-true edge.
     */
    private static final Map<BlockPos, Boolean> READY = new HashMap<>();

    /**
     * The ready cue: played only for the focused or looked-at station, and only
     * on the false-to-true edge of its ready state.
     */
    private static void cue(BlockPos pos, BlockEntity be) {
        final boolean mine = StationFocus.focusedOn(pos) || pos.equals(WorldViewInput.lookedAtStation());
        Boolean state = null;
        // A forge is ready when its job is drawable; an anvil with a shapeable piece is ready when
        // the piece is not workable at the anvil's coolest heat.
        if (be instanceof SmithsForgeBlockEntity f && f.job() != null) {
            state = f.job().drawable();
        } else if (be instanceof SmithsAnvilBlockEntity an && an.workpiece() != null
                && an.workpiece().stage().shapeable()) {
            state = !an.workpiece().process().thermal.workable(
                    ThermalRules.coolest(an.currentHeat()));
        }
        // With no state the entry is removed, so the next observed ready state has no previous
        // value; otherwise the new state is stored and the old one returned.
        final Boolean prev = state == null ? READY.remove(pos) : READY.put(pos, state);
        // Cues only when a known false turns true; a first observation of true after no state
        // stays silent.
        if (mine && state != null && state && prev != null && !prev) {
            SmithingGui.playCue();
        }
    }

    /**
     * Continuous detail for an immersed quench: steam scaled by the piece's
     * heat and rising bubbles, both limited by the station budget.
     */
    private static void ambient(ClientLevel level, BlockPos pos, BlockEntity be) {
        final RandomSource r = level.f_46441_;
        if (be instanceof SmithsTroughBlockEntity t
                && t.quenchPiece() != null && t.immersed()) {
            // Steam strength comes from the piece's mean heat as a fraction of the thermal range.
            final float heat = ThermalProfile.fraction(
                    ThermalRules.mean(t.quenchPiece().process().heat));
            final float surface = (float) StationLayout.troughSurface(t.clientFillFraction());
            final Direction facing = WorkTargets.facing(level, pos);
            // Steam appears with chance heat × 0.6 per tick, so heat 0.5 gives 30%; each spawn
            // takes one unit of the shared budget.
            if (r.m_188501_() < heat * 0.6F && count(1, level) > 0) {
                final Vec3 at = StationLayout.toWorld(pos, facing,
                        0.5 + (r.m_188500_() - 0.5) * 0.4, surface,
                        0.5 + (r.m_188500_() - 0.5) * 0.25);
                ClientEffects.steam(at.f_82479_, at.f_82480_ + 0.02, at.f_82481_, 0,
                        0.015 + heat * 0.02, 0);
            }
            // Bubbles appear on half of the ticks, just below the water surface, also from the
            // shared budget.
            if (r.m_188501_() < 0.5F && count(1, level) > 0) {
                final Vec3 at = StationLayout.toWorld(pos, facing,
                        0.5 + (r.m_188500_() - 0.5) * 0.3, surface - 0.05,
                        0.5 + (r.m_188500_() - 0.5) * 0.2);
                level.m_7106_(ParticleTypes.f_123795_, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0.04, 0);
            }
        }
    }

    /**
     * Stops every running loop and clears loops, sightings, ready states and pending impacts; tick
     * calls it when the level or player is missing.
     */
    public static void stopAll() {
        for (Loop loop : LOOPS.values()) loop.end();
        LOOPS.clear();
        SEEN.clear();
        READY.clear();
        IMPACTS.clear();
    }

    /**
     * Static-only holder; never instantiated.
     */
    private WorkEffects() {}
}
