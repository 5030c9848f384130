package com.selradex.immersivesmithing.client.station;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.selradex.immersivesmithing.client.StationNotices;
import com.selradex.immersivesmithing.client.work.WorkHud;
import com.selradex.immersivesmithing.work.WorkLeases;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The station view. The camera and the controls live in {@link WorkView}; this screen draws the
 * HUD, the tool squares above the hotbar and the edge arrows, and routes input to the controls.
 */
public final class WorkScreen extends Screen {
    /** When set, used as the pointer instead of the mouse position. */
    @Nullable
    public static double[] forcedPointer;

    /** How far into each edge the view turns, and how long the pointer must rest there. */
    private static final double EDGE_ZONE = 0.035;
    /**
     * The pointer must stay this long on one edge before the view turns.
     */
    private static final long EDGE_REST_MS = 600;

    private static final int SQUARE = 20;
    /** Vertical pitch between tool rows on screen. */
    private static final int ROW = 24;

    /**
     * Edges that already turned the view, or were under the pointer when a view began. One leaves
     * the set only when the pointer leaves it, so a single rest turns once.
     */
    private final Set<WorkView.Side> spent = EnumSet.noneOf(WorkView.Side.class);

    /**
     * Movement keys currently held, including those already down when the screen opened, so a
     * held key goes over to a neighbor only once per press.
     */
    private final Set<Integer> held = new HashSet<>();

    /** The edge being rested on, and when it was reached. */
    @Nullable
    private WorkView.Side resting;
    private long restingSince;

    private int generation = -1;

    WorkScreen() {
        super(Component.m_237115_("screen.immersive_smithing.work"));
    }

    /** The station view never pauses the game. */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /** No background: the world stays visible undimmed behind the view. */
    @Override
    public void m_280273_(GuiGraphics g) {
    }

    @Override
    protected void m_7856_() {
        // Movement keys already down at open go into held, so their repeat events cannot carry the
        // view to a neighbor until they are released and pressed again.
        held.clear();
        if (f_96541_ == null) return;
        long window = f_96541_.m_91268_().m_85439_();
        Options options = f_96541_.f_91066_;
        for (KeyMapping mapping : new KeyMapping[]{options.f_92086_, options.f_92088_, options.f_92085_, options.f_92087_}) {
            var key = mapping.getKey();
            // Only keyboard bindings with a positive code can be polled this way; mouse-bound or
            // unbound movement keys are skipped.
            if (key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() > 0
                    && InputConstants.m_84830_(window, key.m_84873_())) {
                held.add(key.m_84873_());
            }
        }
    }

    /** Where the pointer is, in GUI pixels; {@link #forcedPointer} when set. */
    static double[] pointer() {
        // The forced array itself is returned, not a copy.
        if (forcedPointer != null) return forcedPointer;
        Minecraft mc = Minecraft.m_91087_();
        Window window = mc.m_91268_();
        return new double[] {
                mc.f_91067_.m_91589_() * window.m_85445_() / Math.max(1, window.m_85443_()),
                mc.f_91067_.m_91594_() * window.m_85446_() / Math.max(1, window.m_85444_())
        };
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        StationControls controls = WorkView.controls();
        if (controls == null || f_96541_ == null || f_96541_.f_91073_ == null || f_96541_.f_91074_ == null) return;
        double[] pointer = pointer();
        // Before anything else reads the controls' state this frame.
        controls.frame(pointer[0], pointer[1]);
        WorkHud.renderFocused(g, f_96547_, controls.pos(), controls.kind(), controls.current(), f_96543_, f_96544_);
        StationNotices.renderInWorkView(g, f_96543_, f_96544_);
        renderTools(g, controls.kind(), pointer);
        renderEdges(g);

        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Tooltip for whatever is under the pointer.
        ItemStack under = itemAt(pointer[0], pointer[1]);
        // Drawn after super so the tooltip sits on top of everything else.
        if (!under.m_41619_()) g.m_280153_(f_96547_, under, (int) pointer[0], (int) pointer[1]);
    }

    /** Inventory slots, past the hotbar, holding stacks the station can use. */
    static List<Integer> tools(Inventory inventory, WorkLeases.Station kind) {
        List<Integer> out = new ArrayList<>();
        // Starts past the hotbar slots, so hotbar items never become tool squares. Entries are
        // slot indices into the main item list.
        for (int i = Inventory.m_36059_(); i < inventory.f_35974_.size(); i++) {
            if (StationControls.usable(kind, inventory.f_35974_.get(i))) out.add(i);
        }
        return out;
    }

    /** Rows of tools above the hotbar, nine per row. */
    static int toolRows(Inventory inventory, WorkLeases.Station kind) {
        // Ceiling division: 0 tools give 0 rows, 9 give 1, and 10 give 2.
        return (tools(inventory, kind).size() + 8) / 9;
    }

    private int[] toolSquare(int index, int count) {
        int row = index / 9;
        // A shorter last row is centred on its own count; with 11 tools, row 1 has 2 columns.
        int cols = Math.min(9, count - row * 9);
        int left = f_96543_ / 2 - cols * SQUARE / 2;
        // Rows stack upward from the 22-pixel hotbar. Row 0's top is height - 22 - 24 + 2 = height
        // - 44.
        int top = f_96544_ - 22 - ROW * (row + 1) + 2;
        return new int[] {left + index % 9 * SQUARE, top};
    }

    private void renderTools(GuiGraphics g, WorkLeases.Station kind, double[] pointer) {
        Inventory inventory = f_96541_.f_91074_.m_150109_();
        List<Integer> tools = tools(inventory, kind);
        for (int i = 0; i < tools.size(); i++) {
            int[] xy = toolSquare(i, tools.size());
            boolean hot = pointer[0] >= xy[0] && pointer[0] < xy[0] + SQUARE
                    && pointer[1] >= xy[1] && pointer[1] < xy[1] + SQUARE;
            g.m_280509_(xy[0], xy[1], xy[0] + SQUARE, xy[1] + SQUARE, 0xB0101010);
            g.m_280637_(xy[0], xy[1], SQUARE, SQUARE, hot ? 0xFFFFFFFF : 0x80A0A0A0);
            ItemStack stack = inventory.f_35974_.get(tools.get(i));
            g.m_280480_(stack, xy[0] + 2, xy[1] + 2);
            g.m_280370_(f_96547_, stack, xy[0] + 2, xy[1] + 2);
        }
    }

    /** The inventory slot of the tool square under the pointer, or {@code -1}. */
    private int toolSlotAt(double mx, double my) {
        if (f_96541_ == null || f_96541_.f_91074_ == null || WorkView.controls() == null) return -1;
        List<Integer> tools = tools(f_96541_.f_91074_.m_150109_(), WorkView.controls().kind());
        for (int i = 0; i < tools.size(); i++) {
            int[] xy = toolSquare(i, tools.size());
            if (mx >= xy[0] && mx < xy[0] + SQUARE && my >= xy[1] && my < xy[1] + SQUARE) return tools.get(i);
        }
        return -1;
    }

    /** Centre of tool square {@code index}, in GUI pixels, or null if there is no such square. */
    @Nullable
    public double[] toolCenter(int index) {
        if (f_96541_ == null || f_96541_.f_91074_ == null || WorkView.controls() == null) return null;
        int count = tools(f_96541_.f_91074_.m_150109_(), WorkView.controls().kind()).size();
        if (index < 0 || index >= count) return null;
        int[] xy = toolSquare(index, count);
        return new double[] {xy[0] + SQUARE / 2.0, xy[1] + SQUARE / 2.0};
    }

    /** The hotbar slot under the pointer, or {@code -1}. */
    private int hotbarSlotAt(double mx, double my) {
        int middle = f_96543_ / 2;
        if (my < f_96544_ - 22 || my >= f_96544_ || mx < middle - 90 || mx >= middle + 90) return -1;
        // The hotbar is 180 pixels wide, centred, with 20 per slot; the min keeps the result at 8
        // or less.
        return Math.min(8, (int) ((mx - (middle - 90)) / 20.0));
    }

    /** The item under the pointer: hotbar, tool squares, then the station's zones. */
    ItemStack itemAt(double mx, double my) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return ItemStack.f_41583_;
        Inventory inventory = f_96541_.f_91074_.m_150109_();
        int slot = hotbarSlotAt(mx, my);
        // The first hit wins: hotbar, then tool squares, then zones. Zones are read only once the
        // view is ready.
        if (slot >= 0) return inventory.m_8020_(slot);
        int tool = toolSlotAt(mx, my);
        if (tool >= 0) return inventory.m_8020_(tool);
        return WorkView.ready() ? WorkView.zoneItem(mx, my) : ItemStack.f_41583_;
    }

    private void renderEdges(GuiGraphics g) {
        // BOTTOM has no edge zone or arrow; only its movement key reaches it.
        for (WorkView.Side side : new WorkView.Side[] {WorkView.Side.LEFT, WorkView.Side.RIGHT, WorkView.Side.TOP}) {
            if (WorkView.neighbor(side) == null) continue;
            // 0..1 while the pointer sits in the zone; only the edge being rested on fills.
            float linger = side == resting
                    ? Math.min(1, (Util.m_137550_() - restingSince) / (float) EDGE_REST_MS) : 0;
            // Fades from 0x60 at rest to 0xFF when fully rested (0x60 + 0x9F).
            int alpha = (int) (0x60 + 0x9F * linger);
            String arrow = switch (side) {
                case LEFT -> "<";
                case RIGHT -> ">";
                default -> "^";
            };
            int x = switch (side) {
                case LEFT -> 6;
                case RIGHT -> f_96543_ - 6 - f_96547_.m_92895_(arrow);
                default -> f_96543_ / 2 - f_96547_.m_92895_(arrow) / 2;
            };
            int y = side == WorkView.Side.TOP ? 6 : f_96544_ / 2 - 4;
            // Backdrop that darkens along with the fill.
            int pedestal = (int) (0x50 + 0x50 * linger);
            // Ranges from 0x50 to 0xA0 and is shifted into the alpha byte over black.
            g.m_280509_(x - 3, y - 3, x + f_96547_.m_92895_(arrow) + 3, y + 11, pedestal << 24);
            g.m_280056_(f_96547_, arrow, x, y, (alpha << 24) | 0xFFFFFF, false);
        }
    }

    @Override
    public void m_86600_() {
        if (f_96541_ == null) return;
        if (WorkView.controls() == null) {
            // No station any more: close this screen.
            f_96541_.m_91152_(null);
            return;
        }
        // The field starts at -1 and is compared with WorkView.generation() each tick. A mismatch
        // resets all edge state.
        if (generation != WorkView.generation()) {
            // A new view started under this screen; edges spent on the old one must not carry over.
            generation = WorkView.generation();
            spent.clear();
            resting = null;
            // Edges the pointer is already on count as spent until it leaves them.
            spent.addAll(edgesAt(pointer()));
            // Returns without turning, so a view that has just started cannot turn on the same
            // tick.
            return;
        }
        // An edge the pointer has left may be used again.
        Set<WorkView.Side> at = edgesAt(pointer());
        spent.retainAll(at);
        WorkView.Side touched = null;
        for (WorkView.Side side : at) {
            // When the pointer is in a corner, the last eligible side in iteration order wins.
            if (!spent.contains(side) && WorkView.neighbor(side) != null) touched = side;
        }
        // Leaving every usable edge, or a view that is not ready, resets the rest timer.
        if (touched == null || !WorkView.ready()) {
            resting = null;
            return;
        }
        // Reaching a different edge restarts the timer from now.
        if (touched != resting) {
            resting = touched;
            restingSince = Util.m_137550_();
            return;
        }
        if (Util.m_137550_() - restingSince < EDGE_REST_MS) return;

        // Rest-to-turn, not pass-over: a pointer merely crossing the strip must not turn the view.
        spent.add(touched);
        resting = null;
        WorkView.goOver(touched);
    }

    private Set<WorkView.Side> edgesAt(double[] pointer) {
        Set<WorkView.Side> out = EnumSet.noneOf(WorkView.Side.class);
        // Normalized to 0..1, with inclusive bounds. On a 480-wide GUI, 0.035 is about 17 pixels.
        double nx = pointer[0] / Math.max(1, f_96543_);
        double ny = pointer[1] / Math.max(1, f_96544_);
        if (nx <= EDGE_ZONE) out.add(WorkView.Side.LEFT);
        if (nx >= 1 - EDGE_ZONE) out.add(WorkView.Side.RIGHT);
        if (ny <= EDGE_ZONE) out.add(WorkView.Side.TOP);
        return out;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        StationControls controls = WorkView.controls();
        if (controls != null && f_96541_ != null) {
            // The controls see the key first; only keys they leave unconsumed can leave the
            // station or move the view.
            if (controls.keyPressed(key, scanCode)) return true;
            Options options = f_96541_.f_91066_;
            // 256 is the Escape key code.
            if (key == 256 || options.f_92092_.m_90832_(key, scanCode)) {
                WorkView.leave();
                return true;
            }
            WorkView.Side side = side(options, key, scanCode);
            if (side != null) {
                // A repeat, or a key already down at open, is swallowed without moving.
                if (!held.add(key)) return true;
                // Before the view is ready the key is swallowed. Once ready, a side that goOver
                // refuses leaves the station instead.
                if (WorkView.ready() && !WorkView.goOver(side)) WorkView.leave();
                return true;
            }
            // The inventory key leaves the station view.
            if (options.f_92089_.m_90832_(key, scanCode)) {
                WorkView.leave();
                return true;
            }
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Nullable
    private static WorkView.Side side(Options options, int key, int scanCode) {
        if (options.f_92086_.m_90832_(key, scanCode)) return WorkView.Side.LEFT;
        if (options.f_92088_.m_90832_(key, scanCode)) return WorkView.Side.RIGHT;
        if (options.f_92085_.m_90832_(key, scanCode)) return WorkView.Side.TOP;
        if (options.f_92087_.m_90832_(key, scanCode)) return WorkView.Side.BOTTOM;
        return null;
    }

    @Override
    public boolean m_7920_(int key, int scanCode, int modifiers) {
        // Removed before anything else, so the next press of this key can move the view again.
        held.remove(key);
        StationControls controls = WorkView.controls();
        if (controls != null) controls.keyReleased(key, scanCode);
        return super.m_7920_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        StationControls controls = WorkView.controls();
        if (controls == null || f_96541_ == null || f_96541_.f_91074_ == null) return super.m_6375_(mx, my, button);
        // Clicking a hotbar square selects it; clicking a tool square picks that tool.
        if (button == 0 || button == 1) {
            int slot = hotbarSlotAt(mx, my);
            if (slot >= 0) {
                f_96541_.f_91074_.m_150109_().f_35977_ = slot;
                return true;
            }
            int tool = toolSlotAt(mx, my);
            if (tool >= 0 && f_96541_.f_91072_ != null) {
                f_96541_.f_91072_.m_105206_(tool);
                return true;
            }
        }
        if (controls.mouseClicked(mx, my, button)) return true;
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        StationControls controls = WorkView.controls();
        if (controls != null && controls.mouseReleased(button)) return true;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double scroll) {
        StationControls controls = WorkView.controls();
        if (controls == null) return super.m_6050_(mx, my, scroll);
        // Scrolling down cycles forward by one and up cycles back. The scroll is always consumed
        // while a station is open.
        controls.cycle(scroll < 0 ? 1 : -1);
        return true;
    }

    /** Closing while a station is open leaves the station instead. */
    @Override
    public void m_7379_() {
        if (WorkView.controls() != null) WorkView.leave();
        else super.m_7379_();
    }

    @Override
    public Component m_142562_() {
        StationControls controls = WorkView.controls();
        if (controls == null || f_96541_ == null || f_96541_.f_91073_ == null) return super.m_142562_();
        return WorkHud.narration(f_96541_.f_91073_, controls.pos(), controls.kind(), controls.current());
    }
}
