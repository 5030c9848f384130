/*
 * Checks StationLayout's mapping between block-local coordinates, whose front faces north, and
 * world coordinates for each horizontal facing, and that forgePart classifies the layout's named
 * points and every tray heat zone.
 */
package com.selradex.immersivesmithing.work;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selradex.immersivesmithing.work.StationLayout.ForgePart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class StationLayoutTest {

    /**
     * Ordered so that each index equals StationLayout.turns of its facing.
     */
    private static final Direction[] HORIZONTAL = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    private static final BlockPos POS = new BlockPos(10, 64, -7);

    /**
     * Compares component by component within 1e-9 and names the failing axis.
     */
    private static void assertVec(Vec3 expected, Vec3 actual) {
        assertEquals(expected.f_82479_, actual.f_82479_, 1e-9, "x of " + actual);
        assertEquals(expected.f_82480_, actual.f_82480_, 1e-9, "y of " + actual);
        assertEquals(expected.f_82481_, actual.f_82481_, 1e-9, "z of " + actual);
    }

    @Test
    void toLocalUndoesToWorldForEveryFacing() {
        // Off-centre on all three axes, so any mismatch between the two transforms shows.
        Vec3 local = new Vec3(0.8, 0.7, 0.15);
        for (Direction facing : HORIZONTAL) {
            Vec3 world = StationLayout.toWorld(POS, facing, local);
            assertVec(local, StationLayout.toLocal(POS, facing, world));
        }
    }

    @Test
    void turnsAndYawRotateTheNorthFrontOntoTheFacingSide() {
        for (int i = 0; i < HORIZONTAL.length; i++) {
            Direction facing = HORIZONTAL[i];
            // yaw turns by -90 degrees per quarter turn: NORTH 0, EAST -90, SOUTH -180, WEST -270.
            assertEquals(i, StationLayout.turns(facing));
            assertEquals(-90f * i, StationLayout.yaw(facing), 0f);
            // the canonical front centre sits on the facing side of the block
            Vec3 front = StationLayout.toWorld(POS, facing, 0.5, 0.25, 0.0);
            // For NORTH (z step -1) this is (10.5, 64.25, -7.0); for EAST (x step +1) it is (11.0,
            // 64.25, -6.5).
            assertVec(new Vec3(POS.m_123341_() + 0.5 + 0.5 * facing.m_122429_(), POS.m_123342_() + 0.25,
                    POS.m_123343_() + 0.5 + 0.5 * facing.m_122431_()), front);
            // and any point lands where a model rotated by yaw about the block centre draws it
            double r = Math.toRadians(StationLayout.yaw(facing));
            // Worked for EAST: yaw -90 gives cos 0 and sin -1, so the offset (0.4, -0.3) becomes
            // (0.3, 0.4), and the point lands at (10.8, 64.3, -6.1).
            double cx = 0.9 - 0.5, cz = 0.2 - 0.5;
            assertVec(new Vec3(POS.m_123341_() + 0.5 + cx * Math.cos(r) + cz * Math.sin(r), POS.m_123342_() + 0.3,
                    POS.m_123343_() + 0.5 - cx * Math.sin(r) + cz * Math.cos(r)),
                    StationLayout.toWorld(POS, facing, 0.9, 0.3, 0.2));
        }
    }

    @Test
    void forgePartNamesTheKnownPoints() {
        assertEquals(ForgePart.TRAY, StationLayout.forgePart(StationLayout.TRAY_CENTER));
        assertEquals(ForgePart.TRAY, StationLayout.forgePart(StationLayout.FORGE_FOCUS));
        assertEquals(ForgePart.BELLOWS, StationLayout.forgePart(StationLayout.BELLOWS_HANDLE));
        assertEquals(ForgePart.BOOK, StationLayout.forgePart(StationLayout.BOOK_CENTER));
        assertEquals(ForgePart.SUPPLY, StationLayout.forgePart(StationLayout.SUPPLY_CENTER));
        assertEquals(ForgePart.REHEAT, StationLayout.forgePart(StationLayout.REST_CENTER));
        assertEquals(ForgePart.BASIN, StationLayout.forgePart(new Vec3(0.5, 0.875, 0.75)));
        assertEquals(ForgePart.FUEL, StationLayout.forgePart(new Vec3(0.5, 2.0 / 16.0, 2.0 / 16.0)));
        // This point differs from the basin point only in x, so moving to x = 1/16 leaves the
        // basin and lands on the body.
        assertEquals(ForgePart.BODY, StationLayout.forgePart(new Vec3(1.0 / 16.0, 0.875, 0.75)));
        // every heat zone of every tray position is over the tray
        for (int position = 0; position < ThermalRules.TRAY_POSITIONS; position++) {
            for (int zone = 0; zone < ThermalRules.ZONES; zone++) {
                assertEquals(ForgePart.TRAY, StationLayout.forgePart(StationLayout.trayZone(position, zone)));
            }
        }
    }
}
