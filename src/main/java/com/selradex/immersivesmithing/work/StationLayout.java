package com.selradex.immersivesmithing.work;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Block-relative geometry shared by the renderers and the interaction targeting.
 *
 * <p>Every point here is expressed in the station's north-facing canonical space
 * (block-local 0..1) and converted to the world by rotating about the block
 * centre in quarter turns.
 */
public final class StationLayout {

    // Rotation cos/sin per quarter turn.
    private static final int[] COS = {1, 0, -1, 0};
    /**
     * Index q holds the rotation for q quarter turns; q = 1 gives cos 0, sin -1.
     */
    private static final int[] SIN = {0, -1, 0, 1};
    public static final double FORGE_TOP = 0.625;

    /** Number of quarter turns from north to {@code facing}. */
    public static int turns(Direction facing) {
        // The +2 offset and mod 4 keep the result in 0..3, the index range of COS and SIN.
        return (facing.m_122416_() + 2) % 4;
    }

    /** The model yaw in degrees for a facing. */
    public static float yaw(Direction facing) {
        // One quarter turn gives -90 degrees.
        return -turns(facing) * 90f;
    }

    /** World position of a canonical (north-face) point for a block at {@code pos}. */
    public static Vec3 toWorld(BlockPos pos, Direction facing, double x, double y, double z) {
        int q = turns(facing);
        double cx = x - 0.5;
        double cz = z - 0.5;
        // Rotation about the block centre: with two turns, canonical (1, y, 0.5) lands at block x
        // + 0 and block z + 0.5.
        return new Vec3(pos.m_123341_() + 0.5 + cx * COS[q] + cz * SIN[q], pos.m_123342_() + y,
                pos.m_123343_() + 0.5 - cx * SIN[q] + cz * COS[q]);
    }

    /** World position of a canonical point. */
    public static Vec3 toWorld(BlockPos pos, Direction facing, Vec3 local) {
        return toWorld(pos, facing, local.f_82479_, local.f_82480_, local.f_82481_);
    }

    /** Map a world point back into canonical (north-face) block-local space. */
    public static Vec3 toLocal(BlockPos pos, Direction facing, Vec3 world) {
        int q = turns(facing);
        double wx = world.f_82479_ - pos.m_123341_() - 0.5;
        double wz = world.f_82481_ - pos.m_123343_() - 0.5;
        // Applies the transposed rotation of toWorld, so toLocal(toWorld(p)) returns p; y is only
        // offset.
        return new Vec3(0.5 + wx * COS[q] - wz * SIN[q], world.f_82480_ - pos.m_123342_(),
                0.5 + wx * SIN[q] + wz * COS[q]);
    }

    /** A canonical direction expressed in the world. */
    public static Vec3 dirToWorld(Direction facing, Vec3 local) {
        int q = turns(facing);
        // Directions rotate like points, but without the block offset or the centre shift.
        return new Vec3(local.f_82479_ * COS[q] + local.f_82481_ * SIN[q], local.f_82480_,
                -local.f_82479_ * SIN[q] + local.f_82481_ * COS[q]);
    }

    // --- Forge ---------------------------------------------------------------

    /** The parts of the forge a point can be over. */
    public enum ForgePart {
        TRAY,
        BASIN,
        BELLOWS,
        REHEAT,
        FUEL,
        BOOK,
        SUPPLY,
        BODY;

        /** Lower-case name, used as a key. */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Heat-tray surface centre, in canonical space. */
    public static final net.minecraft.world.phys.Vec3 TRAY_CENTER = new net.minecraft.world.phys.Vec3(0.5, 0.6375, 5.0 / 16.0);
    /** Half-extent of the tray surface along the long axis (canonical). */
    public static final double TRAY_HALF_LENGTH = 4.0 / 16.0;

    /** The rest point on the front of the forge. */
    public static final net.minecraft.world.phys.Vec3 REST_CENTER = new net.minecraft.world.phys.Vec3(0.5, 6.0 / 16.0, 2.0 / 16.0);

    /** The bellows pump handle. */
    public static final net.minecraft.world.phys.Vec3 BELLOWS_HANDLE = new net.minecraft.world.phys.Vec3(14.5 / 16.0, 7.0 / 16.0, 1.0 / 16.0);

    /** The book stand centre on the deck. */
    public static final net.minecraft.world.phys.Vec3 BOOK_CENTER = new net.minecraft.world.phys.Vec3(1.5 / 16.0, 0.875, 5.5 / 16.0);

    /** The supply-slot centre. */
    public static final net.minecraft.world.phys.Vec3 SUPPLY_CENTER = new net.minecraft.world.phys.Vec3(14.5 / 16.0, 0.875, 8.0 / 16.0);

    /** The forge's focus point. */
    public static final net.minecraft.world.phys.Vec3 FORGE_FOCUS = new net.minecraft.world.phys.Vec3(0.5, 0.62, 0.30);

    /** What part of the forge a canonical point is over. */
    public static ForgePart forgePart(net.minecraft.world.phys.Vec3 local) {
        // Scaled to sixteenths so the bounds below read as model pixels.
        double x = local.f_82479_ * 16.0;
        double y = local.f_82480_ * 16.0;
        double z = local.f_82481_ * 16.0;
        // Tested before the below-deck rules, so x = 12.5 with z at most 4 is bellows rather than
        // reheat or fuel.
        if (x >= 12.5 && y < 9.5 && z < 9.5) return ForgePart.BELLOWS;
        // From deck height 9.5 up, x splits book, supply and the tray/basin middle.
        if (y >= 9.5) {
            if (x < 3.0) return z < 9.0 ? ForgePart.BOOK : ForgePart.BODY;
            if (x > 13.0) return ForgePart.SUPPLY;
            return z < 7.5 ? ForgePart.TRAY : ForgePart.BASIN;
        }
        // Below the deck, the front centre is the reheat opening above the fuel.
        if (x >= 3.5 && x <= 12.5 && z <= 4.0) return y >= 4.5 ? ForgePart.REHEAT : ForgePart.FUEL;
        // Anything else below the deck is basin from 8 pixels up, fuel below that.
        return y >= 8.0 ? ForgePart.BASIN : ForgePart.FUEL;
    }

    /** The canonical centre of a tray zone for tray {@code position}. */
    public static net.minecraft.world.phys.Vec3 trayZone(int position, int zone) {
        // Each tray position shifts the zones sideways by 1.5 pixels.
        double offset = (Math.floorMod(position, com.selradex.immersivesmithing.work.ThermalRules.TRAY_POSITIONS) - 1)
                * 1.5 / 16.0;
        // With offset 0, zones 0, 1 and 2 sit at x = 0.3125, 0.5 and 0.6875; floorMod wraps
        // negative positions into range.
        double x = TRAY_CENTER.f_82479_ - 0.75 * TRAY_HALF_LENGTH + zone * TRAY_HALF_LENGTH * 0.75 + offset;
        return new net.minecraft.world.phys.Vec3(x, TRAY_CENTER.f_82480_, TRAY_CENTER.f_82481_);
    }

    // --- Anvil ---------------------------------------------------------------

    /** Centre of the work area, the supply point and the focus point (canonical). */
    public static final net.minecraft.world.phys.Vec3 ANVIL_WORK_CENTER = new net.minecraft.world.phys.Vec3(0.5, 1.0, 0.58);
    public static final net.minecraft.world.phys.Vec3 ANVIL_SUPPLY = new net.minecraft.world.phys.Vec3(0.5, 1.0, 0.88);
    public static final net.minecraft.world.phys.Vec3 ANVIL_FOCUS = new net.minecraft.world.phys.Vec3(0.5, 1.02, 0.55);

    /** Height of the anvil face, in blocks. */
    public static final double ANVIL_FACE = 1.0;

    /**
     * Canonical position to piece-local {@code [u, v]}.
     *
     * <p>{@code u} runs along the piece, centred at 0.5; {@code v} runs across it
     * and is mirrored for a flipped piece.
     */
    public static float[] anvilToPiece(net.minecraft.world.phys.Vec3 local, double length, double width,
                                       boolean flipped) {
        double along = ANVIL_WORK_CENTER.f_82481_ - local.f_82481_;
        double across = local.f_82479_ - ANVIL_WORK_CENTER.f_82479_;
        // u is 0.5 at the work centre and grows toward -z: length 0.5 with a point 0.1 toward -z
        // gives u = 0.7. The floors avoid dividing by zero or tiny sizes.
        float u = (float) (0.5 + along / Math.max(0.05, length));
        float v = (float) (across / Math.max(0.02, width));
        // A flipped piece reads v with the opposite sign.
        return new float[]{u, flipped ? -v : v};
    }

    /** The inverse of {@link #anvilToPiece}, at {@code height} above the anvil face. */
    public static net.minecraft.world.phys.Vec3 pieceToAnvil(float u, float v, double length, double width,
                                                             boolean flipped, double height) {
        // Exact inverse only when length is at least 0.05 and width at least 0.02, since
        // anvilToPiece floors smaller sizes and this does not.
        double vv = flipped ? -v : v;
        return new net.minecraft.world.phys.Vec3(ANVIL_WORK_CENTER.f_82479_ + vv * width, ANVIL_FACE + height,
                ANVIL_WORK_CENTER.f_82481_ - (u - 0.5) * length);
    }

    // --- Trough --------------------------------------------------------------

    /** Trough basin centre and focus point (canonical). */
    public static final net.minecraft.world.phys.Vec3 TROUGH_CENTER = new net.minecraft.world.phys.Vec3(0.5, 5.6 / 16.0, 0.5);
    public static final net.minecraft.world.phys.Vec3 TROUGH_FOCUS = new net.minecraft.world.phys.Vec3(0.5, 0.5, 0.5);

    /** Water surface height for a fill level, clamped to 0..1. */
    public static double troughSurface(float fill) {
        // Empty gives 3.2/16 = 0.2 blocks and full gives 8.5/16, about 0.53; fills outside 0..1
        // clamp to those ends.
        return (3.2 + 5.3 * Math.max(0f, Math.min(1f, fill))) / 16.0;
    }

    // --- Grindstone ----------------------------------------------------------

    /** Wheel contact point (canonical). */
    public static final net.minecraft.world.phys.Vec3 WHEEL_CONTACT = new net.minecraft.world.phys.Vec3(0.5, 0.9375, 0.5);
    public static final net.minecraft.world.phys.Vec3 GRINDSTONE_FOCUS = new net.minecraft.world.phys.Vec3(0.5, 12.0 / 16.0, 0.5);
    /** The grindstone rest point (canonical). */
    public static final net.minecraft.world.phys.Vec3 GRINDSTONE_REST = new net.minecraft.world.phys.Vec3(0.5, 2.2 / 16.0, 0.32);

    private StationLayout() {
    }
}
