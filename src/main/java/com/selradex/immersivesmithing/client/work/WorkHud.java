/*
 * Builds and draws the smithing work display: status lines read from a station's block entity, and
 * lines of key hints. lines() turns the forge, anvil, trough or grindstone state into Line
 * records, hints() builds the control lines, lineHeight and panelHeight measure them, and draw()
 * paints a panel clipped to a maximum height. renderFocused puts the hint panel just above the
 * tool rows reported by StationFocus and the status panel at the top, on the side opposite the
 * configured camera side. renderWorld draws a smaller panel right of screen centre, and narration
 * joins the same status text. freeColumn and noticeBottom repeat this layout arithmetic so other
 * notices can keep clear of the panels.
 */
package com.selradex.immersivesmithing.client.work;

import com.selradex.immersivesmithing.block.SmithsForgeBlock;
import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.client.guide.GuideNavigator;
import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.material.MaterialUnits;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.work.AnvilActions;
import com.selradex.immersivesmithing.work.ForgeJob;
import com.selradex.immersivesmithing.work.GrindstoneActions;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.QuenchRules;
import com.selradex.immersivesmithing.work.ShapingRules;
import com.selradex.immersivesmithing.work.ThermalProfile;
import com.selradex.immersivesmithing.work.ThermalRules;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The work HUD: the contextual keys of the station in focus and the progress of the piece
 * that station holds. Heat reads as band and colour, with the percentage only as the
 * expanded detail. A smaller unfocused panel renders the same status beside a station in
 * the world.
 */
public final class WorkHud {

    /**
     * ARGB colours; the 0xC0 alpha makes the panel background translucent while the text colours
     * are fully opaque.
     */
    private static final int PANEL = 0xC0101010;
    private static final int TEXT = 0xFFE8E8E8;
    private static final int DIM = 0xFFA0A0A0;
    private static final int GOOD = 0xFF90E090;
    private static final int WARN = 0xFFFFB050;

    /**
     * One entry: text with its colour, plus either a progress bar (bar from 0 to 1 drawn in
     * barColor, -1 for none) or, when bands is non-null, one heat bar per value in heat drawn
     * against those bands.
     */
    private record Line(Component text, int color, float bar, int barColor,
                        @Nullable ThermalProfile bands, int[] heat) {
        static Line text(Component text, int color) {
            return new Line(text, color, -1F, 0, null, new int[0]);
        }

        /**
         * Null for every line that carries no heat bars.
         */
        public @Nullable ThermalProfile bands() {
            return bands;
        }
    }

    /**
     * Pixels kept free at the screen bottom for the tool rows, e.g. 2 rows give 22 + 48 + 4 = 74.
     */
    private static int workViewBottom() {
        return 22 + 24 * StationFocus.toolRows() + 4;
    }

    /** The control and status panels rendered together beside the focused station. */
    public static void renderFocused(GuiGraphics g, Font font, BlockPos pos,
                                     WorkLeases.Station station, @Nullable WorkTargets.Target target,
                                     int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a loaded level there is no station state to read, so nothing is drawn.
        if (mc.f_91073_ == null) {
            return;
        }
        List<Line> lines = lines(mc.f_91073_, pos, station, target, true);

        int panelWidth = panelWidth(width);
        // With the camera on the left the panels go to the right edge, otherwise to the left, with
        // an 8 px margin.
        int x = ClientConfig.get(ClientConfig.CAMERA_SIDE) == ClientConfig.Side.LEFT
                ? width - panelWidth - 8 : 8;
        List<Line> controls = hints(station, mc.f_91073_, pos);
        // Below 480 px of width the hint panel spans the screen minus 8 px on each side instead of
        // matching the status panel.
        int controlWidth = width < 480 ? width - 16 : panelWidth;
        int controlHeight = panelHeight(font, controls, controlWidth);
        // The hint panel sits directly on top of the tool rows, but never starts above y 8; e.g.
        // height 240, 74 px of tool rows and 40 px of hints give y 126.
        int controlY = Math.max(8, height - workViewBottom() - controlHeight);
        draw(g, font, controls, width < 480 ? 8 : x, controlY, controlWidth, controlHeight);
        // The status panel is capped to end 6 px above the hint panel (8 + controlY - 14), with 20
        // px as the least height, so long status is clipped rather than drawn over the hints.
        if (!lines.isEmpty()) {
            draw(g, font, lines, x, 8, panelWidth,
                    Math.max(20, controlY - 14));
        }
    }

    private static int panelWidth(int width) {
        // A third of the screen, held between 118 and 196 px: width 427 gives 142, width 854 gives
        // 196.
        return Math.min(196, Math.max(118, width / 3));
    }

    /** The free-space column {left, right} beside the panels, so other notices can clear them. */
    public static int[] freeColumn(int width) {
        // Panel plus its two 8 px margins; if under 160 px would remain, the whole width is
        // returned, e.g. width 280 gives a 134 px panel, leaves 146, so {0, 280}.
        int panel = panelWidth(width) + 16;
        if (width - panel < 160) {
            return new int[]{0, width};
        }
        // The free column is the side the panels do not occupy.
        return ClientConfig.get(ClientConfig.CAMERA_SIDE) == ClientConfig.Side.LEFT
                ? new int[]{0, width - panel}
                : new int[]{panel, width};
    }

    /** Bottom edge of the next full-width HUD notice below the control panel. */
    public static int noticeBottom(int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        BlockPos pos = StationFocus.pos();
        WorkLeases.Station station = StationFocus.kind();
        // Only on narrow screens does the full-width hint panel block notices, so the notice ends
        // 6 px above it; otherwise 8 px above the tool rows.
        if (width < 480 && pos != null && station != null && mc.f_91073_ != null) {
            List<Line> controls = hints(station, mc.f_91073_, pos);
            int controlHeight = panelHeight(mc.f_91062_, controls, width - 16);
            return height - workViewBottom() - 6 - controlHeight;
        }
        return height - workViewBottom() - 8;
    }

    /** The unfocused progress panel drawn beside a station in the world. */
    public static void renderWorld(GuiGraphics g, Font font, Level level, BlockPos pos,
                                   WorkLeases.Station station, int width, int height) {
        // Nothing is drawn without status, so the help line never appears on its own.
        List<Line> lines = new ArrayList<>(lines(level, pos, station, null, false));
        if (lines.isEmpty()) {
            return;
        }
        // Passing false always picks the guide wording, never the tutorial wording.
        Line help = helpLine(false);
        if (help != null) {
            lines.add(help);
        }
        // At most 170 px wide and fitted into the right half; the height is capped at half the
        // screen minus 10 and the panel grows upward from 6 px above centre, never starting above
        // y 4.
        int panelWidth = Math.min(170, width / 2 - 22);
        int h = Math.min(panelHeight(font, lines, panelWidth), height / 2 - 10);
        draw(g, font, lines, width / 2 + 14, Math.max(4, height / 2 - 6 - h), panelWidth, h);
    }

    private static int lineHeight(Font font, Line line, int panelWidth) {
        // Text wraps at the panel width minus 6 px padding per side, 10 px per wrapped row; heat
        // bars take 6 px each plus 2, a plain bar 7 (1 gap, 4 bar, 2 below). One row with three
        // heat values gives 10 + 18 + 2 = 30.
        int textHeight = font.m_92923_(line.text, panelWidth - 12).size() * 10;
        if (line.bands != null) {
            return textHeight + 6 * line.heat.length + 2;
        }
        return line.bar >= 0 ? textHeight + 7 : textHeight;
    }

    private static int panelHeight(Font font, List<Line> lines, int panelWidth) {
        // 6 px of padding plus 1 px of spacing after each line.
        int h = 6;
        for (Line line : lines) {
            h += lineHeight(font, line, panelWidth) + 1;
        }
        return h;
    }

    private static void draw(GuiGraphics g, Font font, List<Line> lines, int x, int y,
                             int panelWidth, int maxHeight) {
        // Heights are computed up front so the loop can advance its cursor after each line.
        List<Integer> heights = new ArrayList<>();
        for (Line line : lines) {
            heights.add(lineHeight(font, line, panelWidth));
        }
        // The panel never exceeds maxHeight; lines beyond it are skipped or clipped.
        int h = Math.min(panelHeight(font, lines, panelWidth), maxHeight);
        g.m_280509_(x, y, x + panelWidth, y + h, PANEL);
        g.m_280509_(x, y, x + panelWidth, y + 1, 0x806C6C6C); // edge line
        g.m_280588_(x + 4, y + 2, x + panelWidth - 4, y + h - 2); // clip the contents to the panel

        int cy = y + 4;
        // The update clause runs i++ before cy += heights.get(i - 1), so the cursor advances by
        // the line just drawn; the loop stops once the cursor is within 6 px of the panel bottom.
        for (int i = 0; i < lines.size() && cy < y + h - 6; i++, cy += heights.get(i - 1) + 1) {
            Line line = lines.get(i);
            // Wraps at the same width lineHeight used, so bars start right under the last text
            // row.
            int textHeight = font.m_92923_(line.text, panelWidth - 12).size() * 10;
            int ly = cy;
            for (FormattedCharSequence seq : font.m_92923_(line.text, panelWidth - 12)) {
                g.m_280649_(font, seq, x + 6, ly, line.color, false);
                ly += 10;
            }
            if (line.bands != null) {
                int by = cy + textHeight + 1;
                for (int heat : line.heat) {
                    heatBar(g, x + 6, by, panelWidth - 12, 4, heat, line.bands);
                    by += 6;
                }
            } else if (line.bar >= 0) {
                int bx = x + 6;
                int by = cy + textHeight + 1;
                int bw = panelWidth - 12;
                g.m_280509_(bx, by, bx + bw, by + 4, 0xFF303030);
                // The bar value is clamped to 0..1, e.g. a 130 px bar at 0.5 fills 65 px and any
                // value above 1 fills it completely.
                int fill = Math.round(bw * Math.max(0, Math.min(1, line.bar)));
                g.m_280509_(bx, by, bx + fill, by + 4, line.barColor);
                if (fill > 0) {
                    // A 1 px translucent highlight along the top of a non-empty fill.
                    g.m_280509_(bx, by, bx + fill, by + 1, 0x40FFFFFF);
                }
            }
        }
        // Ends the clipping begun above; each draw must close its own clip before the next panel.
        g.m_280618_();
    }

    /** A heat bar drawn against the profile's workable and optimal bands, with the measured
     *  position marked. */
    private static void heatBar(GuiGraphics g, int x, int y, int w, int h, int heat,
                                ThermalProfile p) {
        g.m_280509_(x, y, x + w, y + h, 0xFF282828);
        // Band edges scale from ThermalProfile.SCALE to pixels, multiplying before dividing so
        // integer division loses less; a band ending at SCALE reaches the right end.
        int wMin = x + w * p.workableMin() / ThermalProfile.SCALE;
        int wMax = x + w * p.workableMax() / ThermalProfile.SCALE;
        int oMin = x + w * p.optimalMin() / ThermalProfile.SCALE;
        int oMax = x + w * p.optimalMax() / ThermalProfile.SCALE;
        g.m_280509_(wMin, y, wMax, y + h, 0xFF4A3A28);
        // In high contrast the optimal band turns white and the position marker black.
        boolean contrast = ClientConfig.get(ClientConfig.HIGH_CONTRAST_MINIGAMES);
        g.m_280509_(oMin, y, oMax, y + h, contrast ? 0xFFFFFFFF : 0xFF7A6030);

        int filled = x + Math.round(w * ThermalProfile.fraction(heat));
        // The OR forces full alpha on whatever colour HeatColors returns.
        int color = HeatColors.color(ThermalProfile.fraction(heat), 0x8090A0) | 0xFF000000;
        g.m_280509_(x, y + 1, filled, y + h - 1, color);
        // A 2 px marker at the fill end, reaching 1 px beyond the bar top and bottom.
        g.m_280509_(filled - 1, y - 1, filled + 1, y + h + 1, contrast ? 0xFF000000 : 0xFFFFFFFF);
    }

    private static List<Line> lines(Level level, BlockPos pos, WorkLeases.Station station,
                                    @Nullable WorkTargets.Target target, boolean focused) {
        List<Line> out = new ArrayList<>();
        // Expanded status adds percentages and, in focus, the per-operation anvil list.
        boolean numbers = ClientConfig.get(ClientConfig.EXPANDED_STATUS);
        // Each case checks the block entity type and adds nothing when it does not match the
        // station.
        BlockEntity be = level.m_7702_(pos);
        switch (station) {
            case FORGE -> {
                if (be instanceof SmithsForgeBlockEntity forge) {
                    ForgeJob job = forge.job();
                    if (job != null) {
                        out.add(Line.text(Component.m_237110_("hud.immersive_smithing.billet",
                                job.target.m_41786_()), TEXT));
                        // The band follows the coolest value in the heat array, so one cold spot
                        // sets it, while the percentage shows the mean.
                        ThermalProfile.HeatBand band = job.thermal.band(ThermalRules.coolest(job.heat));
                        MutableComponent heat = Component.m_237110_(
                                "hud.immersive_smithing.heat", HeatColors.bandName(band));
                        if (numbers) {
                            heat.m_130946_(" (" + percent(ThermalRules.mean(job.heat)) + ")");
                        }
                        // The cloned array fixes the values drawn for this frame's Line.
                        out.add(new Line(heat, HeatColors.bandColor(band), -1, 0, job.thermal, job.heat.clone()));

                        // Warns when heat values differ by more than EVEN_SPREAD.
                        int spread = ThermalRules.spread(job.heat);
                        if (spread > ThermalRules.EVEN_SPREAD) {
                            out.add(Line.text(Component.m_237115_("hud.immersive_smithing.uneven"), WARN));
                        }
                        if (job.drawable()) {
                            out.add(Line.text(Component.m_237115_("hud.immersive_smithing.ready_to_draw"), GOOD));
                        }
                        // Too hot only when even the coolest value is above the workable band, so
                        // every value is.
                        if (ThermalRules.coolest(job.heat) > job.thermal.workableMax()) {
                            out.add(Line.text(Component.m_237115_("hud.immersive_smithing.too_hot"), WARN));
                        }
                    } else {
                        // No job: show the planned recipe's result, or no_plan when there is no
                        // plan or the recipe cannot be found, then the molten amount.
                        Recipe<?> recipe = forge.plan() == null ? null
                                : level.m_7465_().m_44043_(forge.plan()).orElse(null);
                        out.add(Line.text(recipe != null
                                ? Component.m_237110_("hud.immersive_smithing.plan",
                                        recipe.m_8043_(level.m_9598_()).m_41786_())
                                : Component.m_237115_("hud.immersive_smithing.no_plan"), TEXT));
                        out.add(Line.text(Component.m_237110_("hud.immersive_smithing.molten",
                                MaterialUnits.describe(forge.moltenUnits())), DIM));
                    }
                    // The air bar shows in both cases as air over AIR_MAX.
                    out.add(new Line(Component.m_237115_("hud.immersive_smithing.air"), TEXT,
                            forge.air() / (float) ThermalRules.AIR_MAX, 0xFF9AC8FF, null, new int[0]));
                    // Reading a property the state lacks would throw, so a state without LIT
                    // counts as unlit.
                    boolean lit = forge.m_58900_().m_61138_(SmithsForgeBlock.LIT)
                            && forge.m_58900_().m_61143_(SmithsForgeBlock.LIT);
                    // The fire-out warning only appears while a job or a rested piece is present.
                    if (!lit && (job != null || forge.rest() != null)) {
                        out.add(Line.text(Component.m_237115_("hud.immersive_smithing.fire_out"), WARN));
                    }
                    WorkpieceData rest = forge.rest();
                    if (rest != null) {
                        ThermalProfile.HeatBand band = rest.process().thermal
                                .band(ThermalRules.coolest(rest.process().heat));
                        out.add(Line.text(Component.m_237110_("hud.immersive_smithing.on_rest",
                                rest.target().m_41786_(), HeatColors.bandName(band)),
                                HeatColors.bandColor(band)));
                    }
                }
            }
            case ANVIL -> {
                if (be instanceof SmithsAnvilBlockEntity anvil) {
                    // A finished output replaces all other anvil status; its quality name is empty
                    // without quality data.
                    if (anvil.hasOutput()) {
                        QualityData q = QualityData.get(anvil.output()).orElse(null);
                        out.add(Line.text(Component.m_237110_("hud.immersive_smithing.finished",
                                anvil.output().m_41786_(),
                                q != null ? q.quality().displayName() : Component.m_237119_()), GOOD));
                        // break leaves the switch, so the target line below is still added.
                        break;
                    }
                    WorkpieceData piece = anvil.workpiece();
                    if (piece == null) {
                        break;
                    }
                    ProcessState p = piece.process();
                    out.add(Line.text(Component.m_237110_("hud.immersive_smithing.piece",
                            piece.target().m_41786_(),
                            Component.m_237115_("stage.immersive_smithing." + p.stage.key())), TEXT));

                    // Three cases: shapeable stages show heat and operations, quenched stages show
                    // fitting, any other stage asks for the quench to finish.
                    if (p.stage.shapeable()) {
                        int[] heat = anvil.currentHeat();
                        ThermalProfile.HeatBand band = p.thermal.band(ThermalRules.coolest(heat));
                        MutableComponent label = Component.m_237110_(
                                "hud.immersive_smithing.heat", HeatColors.bandName(band));
                        if (numbers) {
                            label.m_130946_(" (" + percent(ThermalRules.mean(heat)) + ")");
                        }
                        out.add(new Line(label, HeatColors.bandColor(band), -1, 0, p.thermal, heat));
                        if (band == ThermalProfile.HeatBand.COLD) {
                            out.add(Line.text(Component.m_237115_("hud.immersive_smithing.reheat"), WARN));
                        }
                        // Progress runs 0 to 1000: 735 shows as 73% and fills 0.735 of the bar.
                        out.add(new Line(Component.m_237110_("hud.immersive_smithing.progress",
                                p.progress() / 10), TEXT,
                                p.progress() / 1000F, 0xFFE0C080, null, new int[0]));
                        // A negative index means no operation remains, so the piece reads as
                        // shaped.
                        int next = ShapingRules.nextOperation(p);
                        if (next >= 0) {
                            ProcessProfile.Operation o = p.profile.operations().get(next);
                            // If the next operation's face does not match the current flip state,
                            // the hint asks for a flip first.
                            String key = o.face().matches(p.flipped)
                                    ? "hud.immersive_smithing.next" : "hud.immersive_smithing.next_flip";
                            out.add(Line.text(Component.m_237110_(key, AnvilActions.operationName(o)), GOOD));
                        } else {
                            out.add(Line.text(Component.m_237115_("hud.immersive_smithing.shaped"), GOOD));
                        }
                        // The per-operation list, marked in text as well as colour, shown only
                        // in focus with the expanded status.
                        if (focused && numbers) {
                            for (int i = 0; i < p.profile.operations().size(); i++) {
                                ProcessProfile.Operation o = p.profile.operations().get(i);
                                // Marks: done, workable on the current face, or needs a flip.
                                String mark = p.complete(i) ? "✔ "
                                        : o.face().matches(p.flipped) ? "• " : "↻ ";
                                MutableComponent text = Component.m_237113_(mark)
                                        .m_7220_(AnvilActions.operationName(o));
                                if (numbers) {
                                    text.m_130946_(" " + p.progress(i) / 10 + "%");
                                }
                                // Marks of 200 or more add a gold suffix.
                                if (p.marks[i] >= 200) {
                                    text.m_7220_(Component.m_237115_("hud.immersive_smithing.marked")
                                            .m_130940_(ChatFormatting.GOLD));
                                }
                                out.add(Line.text(text, p.complete(i) ? DIM : TEXT));
                            }
                        }
                    } else if (p.stage.quenched()) {
                        // Fitting lists each socket, done or open, with its item name; socket
                        // names fall back to the raw name without a translation.
                        if (p.needsFitting()) {
                            out.add(Line.text(Component.m_237110_("hud.immersive_smithing.fit",
                                    p.socketsLeft()), GOOD));
                            for (ProcessState.Socket s : p.sockets) {
                                out.add(Line.text(Component.m_237113_(s.attached() ? "✔ " : "• ")
                                        .m_7220_(Component.m_264568_(
                                                "socket.immersive_smithing." + s.name(), s.name()))
                                        .m_130946_(" — ").m_7220_(s.display().m_41786_()),
                                        s.attached() ? DIM : TEXT));
                            }
                        } else {
                            out.add(Line.text(Component.m_237115_(
                                    "message.immersive_smithing.workpiece_to_trough"), TEXT));
                        }
                    } else {
                        out.add(Line.text(Component.m_237115_(
                                "message.immersive_smithing.finish_quench_first"), WARN));
                    }
                }
            }
            case TROUGH -> {
                if (be instanceof SmithsTroughBlockEntity trough) {
                    WorkpieceData piece = trough.quenchPiece();
                    // An empty trough shows how many quenches it has left.
                    if (piece == null) {
                        out.add(Line.text(Component.m_237110_(
                                "message.immersive_smithing.trough_status", trough.quenchesLeft()), TEXT));
                        break;
                    }
                    out.add(Line.text(Component.m_237110_("hud.immersive_smithing.quenching",
                            piece.target().m_41786_()), TEXT));
                    // Until the piece is immersed only the lowering line shows.
                    if (!trough.immersed()) {
                        out.add(Line.text(Component.m_237115_("hud.immersive_smithing.lowering"), DIM));
                        break;
                    }
                    // Quench progress also runs 0 to 1000; at 1000 the bar turns green and the
                    // line says to lift.
                    int progress = QuenchRules.progress(piece.process(), trough.quenchDuration());
                    out.add(new Line(Component.m_237115_("hud.immersive_smithing.hiss"), TEXT,
                            progress / 1000F, progress >= 1000 ? GOOD : 0xFFC0D8FF,
                            null, new int[0]));
                    out.add(Line.text(Component.m_237115_(progress >= 1000
                            ? "hud.immersive_smithing.lift_now" : "hud.immersive_smithing.hold"),
                            progress >= 1000 ? GOOD : TEXT));
                }
            }
            case GRINDSTONE -> {
                // The aspect under work and the quality grade it currently holds.
                if (be instanceof SmithsGrindstoneBlockEntity stone
                        && !stone.piece().m_41619_()) {
                    out.add(Line.text(Component.m_237110_("hud.immersive_smithing.grinding",
                            stone.piece().m_41786_()), TEXT));
                    QualityData q = QualityData.get(stone.piece()).orElse(null);
                    // The grade shown is the efficacy or durability quality, matching the aspect
                    // under work, or standard without quality data.
                    Component grade = q == null
                            ? Component.m_237115_("quality.immersive_smithing.standard")
                            : (stone.efficacy() ? q.efficacyQuality() : q.durabilityQuality())
                                    .displayName();
                    out.add(Line.text(Component.m_237110_("hud.immersive_smithing.aspect",
                            GrindstoneActions.aspectName(stone.efficacy()), grade), TEXT));
                    // The divisor is at least 1, so a zero pass length cannot give an infinite or
                    // NaN fraction.
                    if (stone.contact() != null) {
                        out.add(new Line(Component.m_237115_("hud.immersive_smithing.pass"), TEXT,
                                stone.contactTicks() / (float) Math.max(1, stone.passTicks()),
                                0xFFFFD080, null, new int[0]));
                    }
                }
            }
        }
        if (target != null && focused) {
            // The target goes second, after the title line, or first when the list is empty; it
            // also makes a focused panel non-empty.
            out.add(Math.min(1, out.size()), Line.text(
                    Component.m_237110_("hud.immersive_smithing.target", target.label()), 0xFFFFF0A0));
        }
        return out;
    }

    /** The key hint lines for the station, in the bound keys, ending with the help key when
     *  it is bound. */
    private static List<Line> hints(WorkLeases.Station station, Level level, BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        // Names of two of the game's own key bindings, shown in the player's bindings.
        Component primary = WorkKeys.name(mc.f_91066_.f_92096_);
        Component secondary = WorkKeys.name(mc.f_91066_.f_92095_);
        List<Line> out = new ArrayList<>();
        String base = switch (station) {
            case FORGE -> "hud.immersive_smithing.keys.forge";
            // The anvil hints follow its state: collect when output waits, fitting when the piece
            // is quenched, else the plain anvil keys, also when no anvil entity is found.
            case ANVIL -> level.m_7702_(pos) instanceof SmithsAnvilBlockEntity a
                    ? a.hasOutput() ? "hud.immersive_smithing.keys.collect"
                    : a.workpiece() != null && a.workpiece().stage().quenched()
                            ? "hud.immersive_smithing.keys.fitting"
                            : "hud.immersive_smithing.keys.anvil"
                    : "hud.immersive_smithing.keys.anvil";
            case TROUGH -> "hud.immersive_smithing.keys.trough";
            case GRINDSTONE -> "hud.immersive_smithing.keys.grindstone";
        };
        // The same four key names are passed whatever the station.
        out.add(Line.text(Component.m_237110_(base, primary, secondary,
                WorkKeys.name(WorkKeys.FLIP), WorkKeys.name(WorkKeys.HEAVY)), DIM));
        out.add(Line.text(Component.m_237110_("hud.immersive_smithing.keys.common",
                WorkKeys.name(WorkKeys.PREVIOUS), WorkKeys.name(WorkKeys.NEXT),
                WorkKeys.name(WorkKeys.ACT), WorkKeys.name(mc.f_91066_.f_92086_),
                WorkKeys.name(mc.f_91066_.f_92088_)), DIM));
        Line help = helpLine(true);
        if (help != null) {
            out.add(help);
        }
        return out;
    }

    private static @Nullable Line helpLine(boolean watch) {
        // With the help key unbound no help line is offered and callers add nothing.
        if (WorkKeys.HELP.m_90862_()) {
            return null;
        }
        // Tutorial wording only for focused hints when tutorials are available, otherwise the
        // guide wording.
        boolean tutorials = watch && GuideNavigator.tutorialsAvailable();
        String key = tutorials ? "hud.immersive_smithing.keys.help"
                : "hud.immersive_smithing.keys.help_guide";
        return Line.text(Component.m_237110_(key, WorkKeys.name(WorkKeys.HELP)), DIM);
    }

    private static String percent(int heat) {
        // Heat is 100 units per percent: 7350 rounds to 74%.
        return Math.round(heat / 100F) + "%";
    }

    /** The same status as plain text, for the narrator. */
    public static Component narration(Level level, BlockPos pos, WorkLeases.Station station,
                                      @Nullable WorkTargets.Target target) {
        // Lines are joined with ". " and bars and colours are dropped; no separator comes before
        // the first non-empty text.
        MutableComponent all = Component.m_237119_();
        for (Line line : lines(level, pos, station, target, true)) {
            if (!all.getString().isEmpty()) {
                all.m_130946_(". ");
            }
            all.m_7220_(line.text);
        }
        return all;
    }

    /**
     * Static use only.
     */
    private WorkHud() {
    }
}
