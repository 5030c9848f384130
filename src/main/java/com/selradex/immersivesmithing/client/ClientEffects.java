/*
 * Turns station effect codes sent by the server into particles around a block, scaled by a
 * strength value and oriented by the block's horizontal facing. Every particle count in spawn
 * passes through count, which draws from one shared budget of 96 per level tick. That budget is
 * held in static fields and refilled on the first call of a new tick or level, so bursts from many
 * stations in the same tick together stay under it. steam adds adjusted cloud particles for the
 * trough effects.
 */
package com.selradex.immersivesmithing.client;

import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.client.renderer.SmithsTroughRenderer;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.network.packet.StationEffectPacket;
import com.selradex.immersivesmithing.registry.ModParticles;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Spawns the client-side particles for station effects, with a per-tick particle budget.
 */
public final class ClientEffects {

    /**
     * Upper limit on particles per tick, summed over all spawn calls made in that tick.
     */
    private static final int PARTICLE_BUDGET = 96;

    /**
     * The weak reference does not keep a level alive after it is left. Comparing it with the
     * current level also refills the budget after a world change, even if the tick value happens
     * to repeat.
     */
    private static WeakReference<ClientLevel> budgetLevel = new WeakReference<>(null);
    private static long budgetTick;
    private static int remaining;

    public static void spawn(BlockPos pos, int type, float strength) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null || !level.m_46805_(pos)) return;
        // Effects farther than 48 blocks from the block centre are dropped; comparing against 48
        // squared avoids taking a square root.
        if (mc.f_91074_.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 48 * 48) return;

        // This must run before any count call. The first effect in a new tick or level refills
        // remaining to the full budget, while later calls in the same tick keep using whatever is
        // left.
        if (budgetLevel.get() != level || budgetTick != level.m_46467_()) {
            budgetLevel = new WeakReference<>(level);
            budgetTick = level.m_46467_();
            remaining = PARTICLE_BUDGET;
        }

        // NaN or infinite strength becomes 0, and any other value is clamped to 0..1 so derived
        // counts stay bounded; for example, 3.0 acts as 1.0.
        strength = Float.isFinite(strength) ? Mth.m_14036_(strength, 0.0F, 1.0F) : 0.0F;
        boolean reduced = ClientConfig.get(ClientConfig.REDUCED_FLASHES);
        RandomSource random = level.f_46441_;
        BlockState state = level.m_8055_(pos);
        // Blocks without a horizontal facing property fall back to north. fx and fz are the unit
        // steps of that facing and orient every offset and velocity below.
        Direction facing = state.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? state.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
        double fx = facing.m_122429_();
        double fz = facing.m_122431_();
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_();
        double z = pos.m_123343_() + 0.5;

        switch (type) {
            case 0, 3 -> {
                boolean tong = type == 3;
                // With reduced flashes the request is a flat 3; otherwise it is 5 plus scaled
                // strength. At strength 0.5, type 0 asks for 5 + round(4.5) = 10 and type 3 asks
                // for 5 + round(3.5) = 9, before count trims either.
                int count = count(reduced ? 3 : 5 + Math.round(strength * (tong ? 7 : 9)));
                double offset = tong ? 0.30 : 0.0;
                for (int i = 0; i < count; i++) {
                    // Each particle moves forward along (fx, fz) by speed and sideways along (-fz,
                    // fx) by spread. Type 3 starts 0.30 ahead at a lower height, with a narrower
                    // spread and a stronger forward push.
                    double spread = (random.m_188500_() - 0.5) * (tong ? 0.10 : 0.24);
                    double speed = (tong ? 0.160 : 0.070) + random.m_188500_() * 0.130;
                    level.m_7106_(ModParticles.SPARK.get(),
                            x + fx * offset, y + (tong ? 0.42 : 1.04), z + fz * offset,
                            fx * speed - fz * spread,
                            (tong ? 0.035 : 0.080) + random.m_188500_() * 0.120,
                            fz * speed + fx * spread);
                }
            }
            case StationEffectPacket.QUENCH -> {
                // Particles start at the liquid surface; without a trough block entity the fill is
                // taken as 1.0, a full trough.
                float fill = level.m_7702_(pos) instanceof SmithsTroughBlockEntity trough
                        ? trough.clientFillFraction() : 1.0F;
                double surface = y + SmithsTroughRenderer.surfaceHeight(fill);
                int count = count(5);
                for (int i = 0; i < count; i++) {
                    double across = (random.m_188500_() - 0.5) * 0.60;
                    double along = (random.m_188500_() - 0.5) * 0.30;
                    steam(x - fz * across + fx * along, surface,
                            z + fx * across + fz * along,
                            -fz * across * 0.04, 0.035 + random.m_188500_() * 0.050,
                            fx * across * 0.04);
                }
                // Froth is a second count call, so it only gets what the steam loop left of the
                // tick's budget.
                int froth = count(6);
                for (int i = 0; i < froth; i++) {
                    level.m_7106_(ParticleTypes.f_123769_,
                            x + (random.m_188500_() - 0.5) * 0.30, surface + 0.02,
                            z + (random.m_188500_() - 0.5) * 0.30,
                            (random.m_188500_() - 0.5) * 0.10,
                            0.080 + random.m_188500_() * 0.080,
                            (random.m_188500_() - 0.5) * 0.10);
                }
            }
            case StationEffectPacket.FORGE_SPARKS -> {
                int count = count(reduced ? 2 : 3 + Math.round(strength * 4));
                for (int i = 0; i < count; i++) {
                    double across = (random.m_188500_() - 0.5) * 0.12;
                    level.m_7106_(ModParticles.SPARK.get(),
                            x + fx * 0.10, y + 0.88, z + fz * 0.10,
                            fx * 0.050 - fz * across, 0.070 + random.m_188500_() * 0.090,
                            fz * 0.050 + fx * across);
                }
            }
            case 4 -> {
                int count = count(2);
                for (int i = 0; i < count; i++) {
                    level.m_7106_(ParticleTypes.f_123762_,
                            x, y + 1.04, z, 0.0, 0.018, 0.0);
                }
            }
            case StationEffectPacket.FIREBOX -> {
                // Reduced flashes swaps the particle type here instead of lowering the count.
                ParticleOptions particle = reduced ? ParticleTypes.f_123762_ : ParticleTypes.f_175834_;
                int count = count(6);
                for (int i = 0; i < count; i++) {
                    double across = (random.m_188500_() - 0.5) * 0.45;
                    level.m_7106_(particle,
                            x + fx * 0.30 - fz * across, y + 0.20, z + fz * 0.30 + fx * across,
                            fx * 0.015, 0.025 + random.m_188500_() * 0.025, fz * 0.015);
                }
            }
            case StationEffectPacket.STEAM -> {
                float fill = level.m_7702_(pos) instanceof SmithsTroughBlockEntity trough
                        ? trough.clientFillFraction() : 1.0F;
                double surface = y + SmithsTroughRenderer.surfaceHeight(fill);
                int count = count(2);
                for (int i = 0; i < count; i++) {
                    double across = (random.m_188500_() - 0.5) * 0.40;
                    steam(x - fz * across, surface + 0.05, z + fx * across,
                            0.0, 0.012 + random.m_188500_() * 0.010, 0.0);
                }
                // As with quench, this second count call draws only on what the steam particles
                // above left over.
                int rest = count(3);
                for (int i = 0; i < rest; i++) {
                    level.m_7106_(ParticleTypes.f_123772_,
                            x + (random.m_188500_() - 0.5) * 0.40, surface + 0.01,
                            z + (random.m_188500_() - 0.5) * 0.40, 0.0, 0.010, 0.0);
                }
            }
            // Unknown type codes spawn nothing and consume no budget, though the refill above may
            // already have run.
            default -> {
            }
        }
    }

    /** Requested particles limited by the per-tick budget and the particle density setting. */
    private static int count(int requested) {
        // Takes the density-scaled request but never more than remains, then deducts it. Once
        // remaining reaches 0, every later request in that tick gets 0.
        int count = Math.min(remaining, ClientConfig.scaleParticles(requested));
        remaining -= count;
        return count;
    }

    /**
     * Public and not budgeted itself: spawn runs its counts through count before calling this. The
     * particle is created through the client's particle engine, so the returned instance can be
     * adjusted by the three calls below; a null return skips them.
     */
    public static void steam(double x, double y, double z, double vx, double vy, double vz) {
        Particle particle = Minecraft.m_91087_().f_91061_.m_107370_(
                ParticleTypes.f_123796_, x, y, z, vx, vy, vz);
        if (particle != null) {
            particle.m_6569_(0.28F);
            particle.m_107257_(16);
            particle.m_107253_(0.82F, 0.86F, 0.88F);
        }
    }

    private ClientEffects() {
    }
}
