package com.selradex.immersivesmithing.client.station;

import com.selradex.immersivesmithing.client.work.WorkTargets;
import com.selradex.immersivesmithing.work.WorkLeases;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side face of station focus, relaying to {@link WorkView}.
 *
 * <p>Focus is state carried by {@link WorkView}; the only screen involved is {@link WorkScreen}.
 */
public final class StationFocus {
    public static boolean request(BlockHitResult hit) {
        // Only the hit block position goes on; the face and hit point are dropped.
        return WorkView.request(hit.m_82425_());
    }

    public static void answer(boolean opened, BlockPos pos) {
        WorkView.answer(opened, pos);
    }

    public static boolean active() {
        // True once a station is recorded, which can be before ready() turns true.
        return WorkView.station() != null;
    }

    /** Whether the station view currently overrides the camera. */
    public static boolean overridesView() {
        return WorkView.overridesView();
    }

    /** Whether {@code screen} is the station view. */
    public static boolean isStationScreen(@Nullable Screen screen) {
        return screen instanceof WorkScreen;
    }

    /** The station is open and mirrored; false while it is still opening. */
    public static boolean ready() {
        return WorkView.ready();
    }

    /** Whether the open station is the one at {@code pos}. */
    public static boolean focusedOn(BlockPos pos) {
        WorkView.Station station = WorkView.station();
        return station != null && station.pos.equals(pos);
    }

    /** How many rows of tools sit above the hotbar. */
    public static int toolRows() {
        WorkView.Station station = WorkView.station();
        Minecraft mc = Minecraft.m_91087_();
        // Zero rows while no station is open or there is no local player, so layout callers need
        // no null checks.
        if (station == null || mc.f_91074_ == null) return 0;
        return WorkScreen.toolRows(mc.f_91074_.m_150109_(), station.kind);
    }

    @Nullable
    public static BlockPos pos() {
        WorkView.Station station = WorkView.station();
        return station != null ? station.pos : null;
    }

    @Nullable
    public static WorkLeases.Station kind() {
        WorkView.Station station = WorkView.station();
        return station != null ? station.kind : null;
    }

    /**
     * The current target at {@code pos}, but only while we are actually focused on it; any other
     * position gets null.
     */
    @Nullable
    public static WorkTargets.Target target(BlockPos pos) {
        WorkView.Station station = WorkView.station();
        // Any position other than the focused one gets null, so a query about another station
        // never sees this station's target.
        return station != null && station.pos.equals(pos) ? station.controls.current() : null;
    }

    /** The item under the pointer in the station view, or empty. */
    public static ItemStack pointedItem() {
        // Both the station screen and an open station are required; if either is missing the
        // result is the empty stack and no lookup is done.
        if (!(Minecraft.m_91087_().f_91080_ instanceof WorkScreen screen) || !active()) {
            return ItemStack.f_41583_;
        }
        double[] pointer = WorkScreen.pointer();
        return screen.itemAt(pointer[0], pointer[1]);
    }

    /** Leaves the station view. */
    public static void leave() {
        WorkView.leave();
    }

    /** Forwards a selection to the station's controls; false when none are open. */
    public static boolean select(int index) {
        StationControls controls = WorkView.controls();
        return controls != null && controls.select(index);
    }

    /** What the current target reads as. Null while no station is open. */
    @Nullable
    public static String glance() {
        WorkView.Station station = WorkView.station();
        return station != null ? station.glance : null;
    }

    /** 0..1 ramp as the view settles onto the station. */
    public static float arrival() {
        return WorkView.arrival();
    }

    /**
     * Project a world point to screen pixels for the current frame. Null behind the eye or off a
     * degenerate basis.
     */
    @Nullable
    public static double[] toScreen(Vec3 world) {
        return ViewRay.toScreen(world);
    }

    /** Whether {@code entity} is in the way between the camera and the focused station, and should be hidden. */
    public static boolean hidesInTheWay(Entity entity) {
        // Uses the live render camera position, not the one ViewRay captured.
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        return WorkView.inTheWay(entity, camera);
    }

    /** The neighbor along {@code side}, or null if there is none. */
    @Nullable
    public static BlockPos neighbor(String side) {
        // Side.valueOf needs the exact, case-sensitive constant name; any other string throws
        // IllegalArgumentException and null throws NullPointerException, rather than returning
        // null.
        return WorkView.neighbor(WorkView.Side.valueOf(side));
    }

    private StationFocus() {
    }
}
