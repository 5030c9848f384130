/*
 * Turns keys, mouse buttons and pointer position in the work view into WorkAction messages for the
 * station at one block position. Targets come from WorkTargets.list each time they are needed.
 * current() picks the marker an action applies to: the hovered one after a pointer move, otherwise
 * the selected index wrapped into the list. frame() is fed the pointer each frame and tick() runs
 * each tick; onOpen() resets the state and onClose() stops a wheel hold. A press on the wheel
 * starts a hold, and under the hold-to-act option so does lowering into the trough; release() ends
 * holds only under that option.
 */
package com.selradex.immersivesmithing.client.station;

import com.mojang.blaze3d.platform.InputConstants;
import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.client.StationNotices;
import com.selradex.immersivesmithing.client.guide.GuideNavigator;
import com.selradex.immersivesmithing.client.guide.HelpTopics;
import com.selradex.immersivesmithing.client.work.SceneTools;
import com.selradex.immersivesmithing.client.work.WorkClient;
import com.selradex.immersivesmithing.client.work.WorkHud;
import com.selradex.immersivesmithing.client.work.WorkKeys;
import com.selradex.immersivesmithing.client.work.WorkTargets;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.item.SmithingHammerItem;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.work.WorkAction;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The station a smith is working, and the binding of input to its actions.
 * <p>
 * Station state is read from the block entity at input time.
 */
final class StationControls {
    /**
     * The only non-null value wantedGlance returns.
     */
    static final String FITTING_GLANCE = "fitting";

    private final BlockPos pos;
    private final WorkLeases.Station kind;

    /** The marker the pointer was last seen to land on. */
    @Nullable private WorkTargets.Target hovered;
    /** The marker the prompt falls back to when the pointer has not claimed it. */
    private int selected;
    /** Whether a pointer move has claimed the prompt since the last selection change. */
    private boolean pointerMoved;
    /** Where the pointer was last seen, to tell a move from a held position. */
    private double lastPointerX = Double.NaN;
    private double lastPointerY = Double.NaN;
    /** The target kind an action is being held on, if any. */
    @Nullable private WorkTargets.Kind holding;
    /**
     * Ticks since the wheel hold started; reset to 0 in primary and advanced in tick.
     */
    private int holdTicks;
    /**
     * True after this client sent LOWER and before it sent LIFT; lets a held water press skip the
     * lift.
     */
    private boolean lowered;
    /**
     * Set on the first act key press and cleared on its release, so further presses before release
     * do not act again.
     */
    private boolean actDown;

    StationControls(BlockPos pos, WorkLeases.Station kind) {
        this.pos = pos.m_7949_();
        this.kind = kind;
    }

    BlockPos pos() {
        return pos;
    }

    WorkLeases.Station kind() {
        return kind;
    }

    void onOpen() {
        hovered = null;
        selected = 0;
        pointerMoved = false;
        holding = null;
        lowered = false;
        actDown = false;
        // The pointer is recorded now so the first frame() sees no move; left at NaN it would
        // count as one and claim the prompt.
        double[] ptr = WorkScreen.pointer();
        lastPointerX = ptr[0];
        lastPointerY = ptr[1];
        Minecraft mc = Minecraft.m_91087_();
        // Passes WorkHud's narration of the current marker to m_240477_ when its m_93316_ check is
        // true.
        if (mc.f_91073_ != null && mc.m_240477_().m_93316_()) {
            mc.m_240477_().m_168785_(WorkHud.narration(mc.f_91073_, pos, kind, current()));
        }
    }

    void onClose() {
        // A wheel hold gets GRIND_STOP; any other hold is cleared without a message.
        if (holding == WorkTargets.Kind.WHEEL) {
            WorkClient.send(pos, WorkAction.GRIND_STOP);
        }
        holding = null;
        actDown = false;
    }

    /** Lets go of a held action when the work screen is not on top, and keeps a held wheel going. */
    void tick(boolean workScreenOnTop) {
        // A hold ends on any tick where workScreenOnTop is false.
        if (holding != null && !workScreenOnTop) stopHeld();
        // The first GRIND_HOLD is sent by primary; after that one more goes every fifth tick, at
        // holdTicks 5, 10, 15 and so on.
        if (holding == WorkTargets.Kind.WHEEL && ++holdTicks % 5 == 0) {
            WorkClient.send(pos, WorkAction.GRIND_HOLD);
        }
    }

    /**
     * The glance the station wants: fitting while a quenched workpiece lies
     * on an anvil with no output.
     */
    @Nullable
    String wantedGlance() {
        Minecraft mc = Minecraft.m_91087_();
        boolean fitting = kind == WorkLeases.Station.ANVIL
                && mc.f_91073_ != null
                && mc.f_91073_.m_7702_(pos) instanceof SmithsAnvilBlockEntity anvil
                && !anvil.hasOutput()
                && anvil.workpiece() != null
                && anvil.workpiece().stage().quenched();
        return fitting ? FITTING_GLANCE : null;
    }

    /**
     * What the workstation is showing: the anvil's output, the grindstone's
     * piece while it is not in contact, or the result of the forge's plan.
     */
    ItemStack itemShown(@Nullable Level level) {
        // A null level, or a block entity of another kind, gives the empty stack.
        BlockEntity be = level == null ? null : level.m_7702_(pos);
        if (be instanceof SmithsAnvilBlockEntity anvil) return anvil.output();
        if (be instanceof SmithsGrindstoneBlockEntity stone) {
            return stone.contact() == null ? stone.piece() : ItemStack.f_41583_;
        }
        // The plan is looked up through level.m_7465_(); if nothing is found there, the empty
        // stack is returned.
        if (be instanceof SmithsForgeBlockEntity forge && forge.plan() != null) {
            return level.m_7465_().m_44043_(forge.plan())
                    .map(recipe -> recipe.m_8043_(level.m_9598_()))
                    .orElse(ItemStack.f_41583_);
        }
        return ItemStack.f_41583_;
    }

    static boolean usable(WorkLeases.Station kind, ItemStack stack) {
        // Forge and trough take tongs only, the anvil tongs or a hammer, and the grindstone no
        // held tool.
        return switch (kind) {
            case FORGE, TROUGH -> stack.m_41720_() instanceof SmithingTongsItem;
            case ANVIL -> stack.m_41720_() instanceof SmithingTongsItem || stack.m_41720_() instanceof SmithingHammerItem;
            case GRINDSTONE -> false;
        };
    }

    /** @return whether the key was consumed at this station. */
    boolean keyPressed(int key, int scanCode) {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player nothing is consumed, so the key passes on.
        if (mc.f_91074_ == null) return false;

        // Checks run in a fixed order and the first match wins: focus, help, recipe keys on a
        // pointed item, station keys, hotbar slots, then chat.
        if (WorkKeys.FOCUS.m_90832_(key, scanCode)) {
            WorkView.leave();
            return true;
        }
        if (WorkKeys.HELP.m_90832_(key, scanCode)) {
            help();
            return true;
        }

        ItemStack pointed = WorkView.ready() ? StationFocus.pointedItem() : ItemStack.f_41583_;
        // FLIP is kept from the recipe keys when the anvil holds a workpiece, so it reaches
        // workKey and turns the piece instead.
        if (!pointed.m_41619_()
                && !(WorkKeys.FLIP.m_90832_(key, scanCode) && turnsOver(mc))
                && WorkViewClient.recipeKeys().press(pointed, InputConstants.m_84827_(key, scanCode))) {
            return true;
        }

        if (workKey(mc, key, scanCode)) return true;

        // The nine hotbar mappings in f_92056_ still pick the slot: pressing the i-th sets
        // f_35977_ to i.
        for (int i = 0; i < 9; i++) {
            if (mc.f_91066_.f_92056_[i].m_90832_(key, scanCode)) {
                mc.f_91074_.m_150109_().f_35977_ = i;
                return true;
            }
        }

        // f_92100_ opens chat prefilled with a slash and f_92098_ opens it empty; both leave the
        // view first.
        boolean command = mc.f_91066_.f_92100_.m_90832_(key, scanCode);
        if (command || mc.f_91066_.f_92098_.m_90832_(key, scanCode)) {
            WorkView.leave();
            // Deferred with m_6937_, then skipped if a screen is open by then or the player is
            // gone.
            mc.m_6937_(() -> {
                if (mc.f_91080_ == null && mc.f_91074_ != null) {
                    mc.m_91152_(new ChatScreen(command ? "/" : ""));
                }
            });
            return true;
        }
        return false;
    }

    private boolean workKey(Minecraft mc, int key, int scanCode) {
        Options o = mc.f_91066_;

        // Cycling works even before the view is ready.
        if (WorkKeys.NEXT.m_90832_(key, scanCode)) {
            cycle(1);
            return true;
        }
        if (WorkKeys.PREVIOUS.m_90832_(key, scanCode)) {
            cycle(-1);
            return true;
        }

        boolean act = isActKey(key, scanCode);
        // Until the view is ready, the act, use and flip keys are swallowed so they reach nothing
        // else.
        if (!WorkView.ready() && (act
                || o.f_92095_.m_90832_(key, scanCode)
                || WorkKeys.FLIP.m_90832_(key, scanCode))) {
            return true;
        }
        // At other stations FLIP is not consumed here unless it is also an act key.
        if (WorkKeys.FLIP.m_90832_(key, scanCode) && kind == WorkLeases.Station.ANVIL) {
            WorkClient.send(pos, WorkAction.FLIP);
            return true;
        }

        if (act) {
            // A key action targets the selection, not the last hover.
            pointerMoved = false;
            if (!actDown) {
                actDown = true;
                // With hold-to-act on, a press during a hold is left for the release to end.
                if (holding == null || !ClientConfig.get(ClientConfig.HOLD_TO_ACT)) {
                    primary(current());
                }
            }
            return true;
        }
        // The use mapping f_92095_ has no actDown guard, so each press it gets runs secondary.
        if (o.f_92095_.m_90832_(key, scanCode)) {
            pointerMoved = false;
            secondary(current());
            return true;
        }
        return false;
    }

    private boolean turnsOver(Minecraft mc) {
        return mc.f_91073_ != null
                && mc.f_91073_.m_7702_(pos) instanceof SmithsAnvilBlockEntity anvil
                && anvil.workpiece() != null;
    }

    private static boolean isActKey(int key, int scanCode) {
        // Enter, keypad Enter and the attack mapping f_92096_ also count as act.
        return WorkKeys.ACT.m_90832_(key, scanCode) || key == GLFW.GLFW_KEY_ENTER
                || key == GLFW.GLFW_KEY_KP_ENTER
                || Minecraft.m_91087_().f_91066_.f_92096_.m_90832_(key, scanCode);
    }

    void keyReleased(int key, int scanCode) {
        // Release always clears actDown; release() itself ends a hold only when hold-to-act is on.
        if (isActKey(key, scanCode)) {
            actDown = false;
            release();
        }
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return false;
        boolean attack = mc.f_91066_.f_92096_.m_90830_(button);
        boolean use = mc.f_91066_.f_92095_.m_90830_(button);
        // Other buttons are left for the screen.
        if (!attack && !use) return false;
        // Consumed while the view is not ready, so it does nothing yet.
        if (!WorkView.ready()) return true;
        // The click is aimed first: a hit on a marker makes it current, while a miss clears
        // pointerMoved so the action goes to the selected marker.
        pointAt(mouseX, mouseY);
        if (attack) primary(current());
        else secondary(current());
        return true;
    }

    boolean mouseReleased(int button) {
        // Only the attack button ends a hold; a use release is not consumed.
        if (!Minecraft.m_91087_().f_91066_.f_92096_.m_90830_(button)) return false;
        release();
        return true;
    }

    /**
     * The marker an action applies to and the prompt names: the pointer's
     * mark while it has been seen to move, otherwise the one selected.
     */
    @Nullable
    WorkTargets.Target current() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        // The hover stays stored after pointerMoved is cleared, but it is used only while that
        // flag is set.
        if (hovered != null && pointerMoved) return hovered;
        List<WorkTargets.Target> list = WorkTargets.list(mc.f_91073_, pos, kind);
        if (list.isEmpty()) return null;
        // floorMod keeps the index in range when the list shrinks or the index went negative: 5
        // with 3 markers gives 2, and the wrapped value is stored back.
        selected = Math.floorMod(selected, list.size());
        return list.get(selected);
    }

    /** Selects a marker directly by index. */
    boolean select(int index) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return false;
        List<WorkTargets.Target> list = WorkTargets.list(mc.f_91073_, pos, kind);
        // An index outside the current list is refused, and the selection is left as it was.
        if (index < 0 || index >= list.size()) return false;
        pointerMoved = false;
        selected = index;
        return true;
    }

    /**
     * Reads the pointer once per frame. A move re-points the selection; a
     * still pointer that has claimed the prompt only refreshes its mark.
     */
    void frame(double mouseX, double mouseY) {
        // A first reading (NaN), or a change of more than 0.5 on either axis, counts as a move.
        boolean moved = Double.isNaN(lastPointerX)
                || Math.abs(mouseX - lastPointerX) > 0.5
                || Math.abs(mouseY - lastPointerY) > 0.5;
        lastPointerX = mouseX;
        lastPointerY = mouseY;
        if (moved) {
            pointAt(mouseX, mouseY);
        } else if (pointerMoved) {
            // A still pointer that holds the prompt is picked again, so its mark follows markers
            // that move under it; otherwise hovered is left alone.
            hovered = pick(mouseX, mouseY);
        }
    }

    private void pointAt(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        hovered = pick(mouseX, mouseY);
        // Only a hit claims the prompt; a miss leaves the selection with the keyboard.
        pointerMoved = hovered != null;
        if (hovered == null) return;
        List<WorkTargets.Target> list = WorkTargets.list(mc.f_91073_, pos, kind);
        // The hovered marker's index becomes the selection, so cycling continues from it; with
        // several equal matches the last wins.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).same(hovered)) selected = i;
        }
    }

    @Nullable
    private WorkTargets.Target pick(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 dir = ViewRay.through(mouseX, mouseY);
        // No ray through the pointer, or no level, means no target.
        return dir == null || mc.f_91073_ == null
                ? null
                : WorkTargets.pick(mc.f_91073_, pos, kind, ViewRay.origin(), dir);
    }

    /** Moves the prompt selection one marker in either direction. */
    void cycle(int direction) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        List<WorkTargets.Target> list = WorkTargets.list(mc.f_91073_, pos, kind);
        if (list.isEmpty()) return;
        pointerMoved = false;
        // Wraps both ways: selected 0, direction -1 and four markers give 3.
        selected = Math.floorMod(selected + direction, list.size());
        // The new marker's label goes to m_240477_ when its m_93316_ check is true.
        if (mc.m_240477_().m_93316_()) mc.m_240477_().m_168785_(list.get(selected).label());
    }

    private boolean tongsLoaded() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return false;
        // Either hand counts, as long as it holds tongs that WorkpieceCodec reports as holding a
        // piece.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof SmithingTongsItem && WorkpieceCodec.isHolding(stack)) return true;
        }
        return false;
    }

    private void primary(@Nullable WorkTargets.Target t) {
        Minecraft mc = Minecraft.m_91087_();
        if (t == null || mc.f_91073_ == null) return;
        // Read once, before the switch, and used by the water case.
        boolean hold = ClientConfig.get(ClientConfig.HOLD_TO_ACT);

        switch (t.kind()) {
            case BILLET -> {
                WorkClient.send(pos, WorkAction.TURN);
            }
            // Tongs holding a piece put it on the rest; otherwise the press takes from the rest.
            case REST -> WorkClient.send(pos, tongsLoaded()
                    ? WorkAction.REST_PLACE : WorkAction.REST_TAKE);
            case DRAW -> WorkClient.send(pos, WorkAction.DRAW);
            case SOCKET -> WorkClient.send(pos, WorkAction.FIT, t.index(), t.u(), t.v(), 0);
            case COMMIT -> WorkClient.send(pos, WorkAction.COMMIT);
            case PLACE -> WorkClient.send(pos, WorkAction.PLACE_PIECE);
            case PIECE -> WorkClient.send(pos, WorkAction.TAKE_PIECE);
            case OPERATION -> {
                // Holding the heavy key makes a heavy strike; a sent strike is
                // shown locally right away.
                int flags = WorkKeys.held(WorkKeys.HEAVY) ? 1 : 0;
                int seq = WorkClient.send(pos, WorkAction.STRIKE,
                        t.index(), t.u(), t.v(), flags);
                // A negative sequence means nothing was sent, so no local strike is drawn; flags
                // is 1 for heavy and 0 otherwise.
                if (seq >= 0)
                    SceneTools.strike(pos, seq, t.world(), flags != 0);
            }
            case BOOK -> WorkClient.send(pos, WorkAction.BOOK);
            case OUTPUT -> WorkClient.send(pos, WorkAction.COLLECT);
            case WHEEL -> {
                // Toggles: a press starts the wheel and records the hold, and the next press stops
                // it; with hold-to-act on, release() stops it too.
                if (holding == WorkTargets.Kind.WHEEL) {
                    WorkClient.send(pos, WorkAction.GRIND_STOP);
                    holding = null;
                } else {
                    WorkClient.send(pos, WorkAction.GRIND_HOLD);
                    holding = WorkTargets.Kind.WHEEL;
                    holdTicks = 0;
                }
            }
            case TAKE -> {
                // A running wheel is stopped before the piece is taken.
                if (holding == WorkTargets.Kind.WHEEL) {
                    WorkClient.send(pos, WorkAction.GRIND_STOP);
                    holding = null;
                }
                WorkClient.send(pos, WorkAction.GRIND_TAKE);
            }
            case WATER -> {
                boolean occupied = mc.f_91073_.m_7702_(pos) instanceof SmithsTroughBlockEntity trough
                        && trough.occupied();
                // Trace: an empty trough sends LOWER and, with hold-to-act, starts a water hold.
                // An occupied one sends LIFT, except under hold-to-act after this client lowered;
                // then the press does nothing and release() lifts.
                if (occupied && !(hold && lowered)) {
                    WorkClient.send(pos, WorkAction.LIFT);
                    lowered = false;
                } else if (!occupied) {
                    WorkClient.send(pos, WorkAction.LOWER);
                    lowered = true;
                    if (hold) holding = WorkTargets.Kind.WATER;
                }
            }
            case BELLOWS -> WorkClient.send(pos, WorkAction.PUMP);
        }
    }

    private void secondary(@Nullable WorkTargets.Target t) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Chosen by station kind; only the forge looks at the target, and the anvil flips whatever
        // is current.
        switch (kind) {
            case FORGE -> {
                if (t != null && t.kind() == WorkTargets.Kind.BILLET) {
                    WorkClient.send(pos, WorkAction.DRAW);
                } else if (t != null && t.kind() == WorkTargets.Kind.REST) {
                    WorkClient.send(pos, WorkAction.REST_TAKE);
                }
            }
            case ANVIL -> WorkClient.send(pos, WorkAction.FLIP);
            case GRINDSTONE -> {
                boolean eff = mc.f_91073_.m_7702_(pos) instanceof SmithsGrindstoneBlockEntity g
                        && g.efficacy();
                // Sends 0 when the stone reports efficacy and 1 otherwise.
                WorkClient.send(pos, WorkAction.GRIND_ASPECT, eff ? 0 : 1, 0.0F, 0.0F, 0);
            }
            case TROUGH -> {
                // Lifting also drops any water hold without a second message.
                WorkClient.send(pos, WorkAction.LIFT);
                lowered = false;
                holding = null;
            }
        }
    }

    private void help() {
        Minecraft mc = Minecraft.m_91087_();
        WorkTargets.Target target = current();
        HelpTopics.Topic topic = HelpTopics.forStation(kind,
                mc.f_91073_ != null ? mc.f_91073_.m_7702_(pos) : null,
                target != null ? target.kind() : null,
                StationNotices.recentFailureKey());
        // stopHeld is handed to GuideNavigator.help together with the topic, the key help mode and
        // the station position.
        GuideNavigator.help(topic, this::stopHeld, GuideNavigator.HelpMode.KEY, pos);
    }

    /** Ends a hold in progress. */
    private void stopHeld() {
        // Unlike release(), this runs whatever the hold-to-act option says, and it also clears
        // actDown.
        if (holding == WorkTargets.Kind.WATER) {
            WorkClient.send(pos, WorkAction.LIFT);
            lowered = false;
        } else if (holding == WorkTargets.Kind.WHEEL) {
            WorkClient.send(pos, WorkAction.GRIND_STOP);
        }
        holding = null;
        actDown = false;
    }

    private void release() {
        // With hold-to-act off a release does nothing; a wheel started then is stopped by another
        // press or by stopHeld.
        if (holding == null || !ClientConfig.get(ClientConfig.HOLD_TO_ACT)) {
            return;
        }
        if (holding == WorkTargets.Kind.WATER) {
            WorkClient.send(pos, WorkAction.LIFT);
            lowered = false;
        } else if (holding == WorkTargets.Kind.WHEEL) {
            WorkClient.send(pos, WorkAction.GRIND_STOP);
        }
        holding = null;
    }
}
