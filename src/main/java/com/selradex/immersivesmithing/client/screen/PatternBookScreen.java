/*
 * Client screen for a smithing station: it lets the player pick a pattern from the station's
 * offer, and it casts the molten metal into items. The constructor takes its entries, cast options
 * and molten units from an OpenForgeScreenPacket; onCastResult later replaces all three. initPanel
 * creates the widgets, layout positions them, and refilter rebuilds the visible list from the
 * entries using category, search words and @mod tokens, with favourites first. Choosing a
 * selectable row sends SelectForgeRecipePacket and sets waiting. A cast button sends
 * CastIngotsPacket and blocks further casts until a CastResultPacket arrives. When the screen is
 * removed, a CancelSessionPacket is sent unless the server closed it.
 */
package com.selradex.immersivesmithing.client.screen;

import com.selradex.immersivesmithing.client.StationNotices;
import com.selradex.immersivesmithing.client.guide.GuideNavigator;
import com.selradex.immersivesmithing.client.guide.HelpTopics;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.guide.Lessons;
import com.selradex.immersivesmithing.material.MaterialUnits;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.CancelSessionPacket;
import com.selradex.immersivesmithing.network.packet.CastIngotsPacket;
import com.selradex.immersivesmithing.network.packet.CastResultPacket;
import com.selradex.immersivesmithing.network.packet.OpenForgeScreenPacket;
import com.selradex.immersivesmithing.network.packet.SelectForgeRecipePacket;
import com.selradex.immersivesmithing.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.fml.ModList;
import org.lwjgl.glfw.GLFW;

/**
 * Pattern book screen: lists the patterns a station offers, with category tabs, search, favourites,
 * a cost preview per pattern and casting of the molten metal into ingots or nuggets.
 */
public class PatternBookScreen extends WorkshopScreen {
    /**
     * Rows are 26 pixels apart, but only the top 24 are drawn. rowAt treats the 2-pixel gap as no
     * row.
     */
    private static final int ROW_HEIGHT = 26;
    private static final int ROW_INNER = 24;
    /**
     * Vertical spacing between casting feeds. layout adds 14 pixels below the last feed for the
     * preview line.
     */
    private static final int CAST_ROW = 18;
    /**
     * How long a status message replaces the bottom hint after setStatus stamps it.
     */
    private static final long STATUS_MS = 4000L;
    private static final int REASON_TEXT = 0xFFFFB4A0;
    private static final int STAR = 0xFFFFD040;

    /**
     * The tabs are created in declaration order, layout maps tab index i to Category.values()[i],
     * and the Tab key advances by ordinal. Reordering the constants therefore changes all three
     * together.
     */
    private enum Category {
        ALL, WEAPONS, TOOLS, ARMOR, OTHER;
        /**
         * Key built from the lowercase constant name; for example, WEAPONS yields
         * "...book.tab.weapons".
         */
        Component label() {
            return Component.m_237115_("screen.immersive_smithing.book.tab." + name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Kept for the screen's whole life for its session id, position, plan and family name. The
     * list data below starts from it but is replaced by cast results.
     */
    private final OpenForgeScreenPacket offer;
    private List<OpenForgeScreenPacket.Entry> entries;
    private List<OpenForgeScreenPacket.CastOption> castOptions;
    private int moltenUnits;

    /**
     * State for one casting feed: nuggets (one unit each) or the larger casts, each with its own
     * chosen option and count.
     */
    private final class CastRow {
        /**
         * Splits cast options by size: the nugget row takes options with unitsEach == 1, and the
         * other row takes all the rest.
         */
        final boolean nuggets;
        /**
         * Index into options(). It can go stale when a cast result shrinks the list, so option()
         * and clamp bound it before use.
         */
        int choice;
        int count = 1;
        Button prev;
        Button next;
        Button minus;
        Button plus;
        Button all;
        Button cast;

        CastRow(boolean nuggets) {
            this.nuggets = nuggets;
        }

        /**
         * Recomputed from the current castOptions on each call, so a row sees the list from the
         * latest cast result without being rebuilt.
         */
        List<OpenForgeScreenPacket.CastOption> options() {
            return castOptions.stream().filter(o -> (o.unitsEach() == 1) == nuggets).toList();
        }

        /**
         * syncCastRows keeps only rows with at least one matching option, so the list here is
         * never empty and the bounded index is valid.
         */
        OpenForgeScreenPacket.CastOption option() {
            List<OpenForgeScreenPacket.CastOption> options = options();
            return options.get(Mth.m_14045_(choice, 0, options.size() - 1));
        }

        /**
         * Server-supplied limit for the chosen option. A value of 0 or less means nothing can be
         * cast, which disables the buttons and the cast.
         */
        int max() {
            return option().max();
        }

        /**
         * Example: choice 3 with two options becomes 1, and count 5 with max 3 becomes 3. When max
         * is 0, the lower bound of 1 still holds, so count stays 1.
         */
        void clamp() {
            choice = Mth.m_14045_(choice, 0, Math.max(0, options().size() - 1));
            count = Mth.m_14045_(count, 1, Math.max(1, max()));
        }
    }

    /**
     * Holds at most two rows, with the larger casts before the nuggets, in the order syncCastRows
     * builds them.
     */
    private final List<CastRow> castRows = new ArrayList<>();
    /**
     * Row whose preview is shown under the feeds and which gets the small marker bar. Each button
     * on a row makes that row active.
     */
    private CastRow activeRow;
    /**
     * Pre-incremented before each cast request, so the first request carries 1.
     */
    private int castSequence;
    /**
     * Set when a cast is sent and cleared by onCastResult. While it is set, cast() returns early
     * and the cast buttons are disabled.
     */
    private boolean castPending;
    private Component status = Component.m_237119_();
    private boolean statusFailure;
    /**
     * Stamped by setStatus. renderList also requires a non-empty status, which keeps the initial
     * empty component hidden.
     */
    private long statusMs = Long.MIN_VALUE;

    /** Returns true if the casting feeds gained or lost a row. */
    private boolean syncCastRows() {
        List<CastRow> next = new ArrayList<>();
        for (boolean nuggets : new boolean[]{false, true}) {
            // A kind with no options gets no row, which keeps option() from ever seeing an empty
            // list.
            if (castOptions.stream().noneMatch(o -> (o.unitsEach() == 1) == nuggets)) {
                continue;
            }
            CastRow row = castRows.stream().filter(r -> r.nuggets == nuggets).findFirst()
                    .orElseGet(() -> new CastRow(nuggets));
            row.clamp();
            next.add(row);
        }
        // CastRow has no equals, so this compares identity. It is true only when a row appears or
        // disappears, and the caller then rebuilds the widgets so the new row gets buttons.
        boolean changed = next.size() != castRows.size() || !castRows.containsAll(next);
        castRows.clear();
        castRows.addAll(next);
        // If the active row was dropped, the first remaining row takes over, or null when there is
        // no casting at all.
        if (activeRow == null || !castRows.contains(activeRow)) {
            activeRow = castRows.isEmpty() ? null : castRows.get(0);
        }
        return changed;
    }
    /**
     * Entries that pass the current category and search, in display order. selectedIndex, scroll
     * and rowAt all index this list, not entries.
     */
    private final List<OpenForgeScreenPacket.Entry> filtered = new ArrayList<>();
    private Category category = Category.ALL;
    private final List<Button> tabs = new ArrayList<>();
    private EditBox search;
    private Button repeatButton;
    private Button helpButton;
    private Button watchButton;
    /**
     * Index of the first visible row in filtered, kept within 0..maxScroll().
     */
    private int scroll;
    private int selectedIndex;

    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    /**
     * Both are set by layout. listRows is the number of visible rows and drives paging, scrolling
     * and hit tests.
     */
    private int listTop;
    private int listRows;
    private boolean draggingScrollbar;
    /**
     * Set once a selectable pattern has been sent to the server. It blocks further selections and
     * switches the hint to the pinning text, and onCastResult clears it.
     */
    private boolean waiting;
    /**
     * Tells m_7861_ not to send a cancel packet for a session the server already ended.
     */
    private boolean closedByServer;

    /**
     * syncCastRows runs before any panel setup, so initPanel finds the cast rows already in place
     * when it creates their buttons.
     */
    public PatternBookScreen(OpenForgeScreenPacket offer) {
        super(Component.m_237115_("screen.immersive_smithing.book"), 320, 240);
        this.offer = offer;
        this.entries = offer.entries();
        this.castOptions = offer.castOptions();
        this.moltenUnits = offer.moltenUnits();
        syncCastRows();
    }

    public int sessionId() {
        return offer.sessionId();
    }

    @Override
    protected void initPanel() {
        // The panel is at most 340 pixels wide and keeps 6 pixels of margin on each side of a
        // narrower canvas.
        panelWidth = Math.min(340, canvasWidth - 12);
        // Carries the typed query over when the panel is set up again, so a widget rebuild does
        // not reset the search.
        String previous = search != null ? search.m_94155_() : "";

        // The width leaves room for the 70-pixel repeat button plus a 2-pixel gap inside the
        // 8-pixel margins.
        search = VanillaGui.editBox(f_96547_, 0, 0, panelWidth - 16 - 72,
                Component.m_237115_("screen.immersive_smithing.forge.search"));
        search.m_257771_(Component.m_237115_("screen.immersive_smithing.forge.search_hint")
                .m_130940_(ChatFormatting.DARK_GRAY));
        search.m_94144_(previous);
        // Every edit re-runs the filter, so the list follows the query as it is typed.
        search.m_94151_(s -> refilter());
        m_142416_(search);

        repeatButton = m_142416_(VanillaGui.button(0, 0, 70, 16,
                Component.m_237115_("screen.immersive_smithing.book.repeat"), b -> repeatLast()));
        repeatButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.immersive_smithing.book.repeat_help")));

        helpButton = VanillaGui.button(0, 0, 16, 14, Component.m_237113_("?"), b -> openHelp(GuideNavigator.HelpMode.PAGE));
        helpButton.m_257544_(Tooltip.m_257550_(help().m_6881_().m_130946_("\n\n")
                .m_7220_(Component.m_237115_("screen.immersive_smithing.help.open_guide").m_130940_(ChatFormatting.GRAY))));
        m_142416_(helpButton);

        watchButton = VanillaGui.button(0, 0, 16, 14, Component.m_237113_("\u25B6"), b -> openHelp(GuideNavigator.HelpMode.WATCH));
        watchButton.m_257544_(Tooltip.m_257550_(Component.m_237110_("screen.immersive_smithing.help.watch",
                Component.m_237115_("lesson.immersive_smithing." + Lessons.PLAN_COMMIT_CANCEL.id()))));
        // Hidden when no tutorials are available. renderPanel then reserves 26 rather than 44
        // pixels for the title-bar buttons.
        watchButton.f_93624_ = GuideNavigator.tutorialsAvailable();
        m_142416_(watchButton);

        // Cleared first so that setting up the panel again does not leave the previous tab buttons
        // in the list.
        tabs.clear();
        for (Category c : Category.values()) {
            // refilter calls layout, and layout disables the button of the chosen category to mark
            // it.
            Button tab = m_142416_(VanillaGui.button(0, 0, 10, 14, c.label(), b -> {
                category = c;
                refilter();
            }));
            tabs.add(tab);
        }

        // Buttons are made only for rows that exist now. Rows added later get theirs when the
        // widgets are rebuilt after syncCastRows reports a change.
        for (CastRow row : castRows) {
            row.prev = m_142416_(VanillaGui.button(0, 0, 12, 16, Component.m_237113_("<"), b -> cycle(row, -1)));
            row.next = m_142416_(VanillaGui.button(0, 0, 12, 16, Component.m_237113_(">"), b -> cycle(row, 1)));
            row.minus = m_142416_(VanillaGui.button(0, 0, 14, 16, Component.m_237113_("-"),
                    b -> step(row, m_96638_() ? -10 : -1)));
            row.plus = m_142416_(VanillaGui.button(0, 0, 14, 16, Component.m_237113_("+"),
                    b -> step(row, m_96638_() ? 10 : 1)));
            // Jumps straight to the row's maximum, but never below 1.
            row.all = m_142416_(VanillaGui.button(0, 0, 26, 16,
                    Component.m_237115_("screen.immersive_smithing.forge.cast.all"), b -> {
                activeRow = row;
                row.count = Math.max(1, row.max());
            }));
            row.cast = m_142416_(VanillaGui.button(0, 0, 40, 16,
                    Component.m_237115_("screen.immersive_smithing.forge.cast.button"), b -> cast(row)));
        }
        // layout must run first, because refilter needs listRows to bound scroll. layout also sets
        // the tab states.
        layout();
        refilter();
        m_264313_(search);
    }

    private void layout() {
        // Worked example with two cast rows and a 250-pixel panel: the casting block is 2*18+14 =
        // 50, listTop is top+59+50 = top+109, and listRows is (250-22-109)/26 = 4.
        panelHeight = Math.min(250, canvasHeight - 4);
        left = (canvasWidth - panelWidth) / 2;
        top = (canvasHeight - panelHeight) / 2;

        int castHeight = castRows.isEmpty() ? 0 : castRows.size() * CAST_ROW + 14;
        search.m_264152_(left + 8, top + 22);
        repeatButton.m_264152_(left + panelWidth - 8 - 70, top + 22);
        // Enabled only when a saved last pattern exists and is among the current entries, which
        // mirrors the lookup in repeatLast.
        repeatButton.f_93623_ = !lastPattern().isEmpty()
                && entries.stream().anyMatch(e -> e.recipeId().toString().equals(lastPattern()));
        helpButton.m_264152_(left + panelWidth - 22, top + 4);
        watchButton.m_264152_(left + panelWidth - 40, top + 4);

        int tabY = top + 41;
        int tabX = left + 8;
        // Five tabs with 2-pixel gaps; for example, a 340-pixel panel gives (340-16-8)/5 = 63
        // pixels per tab.
        int tabWidth = (panelWidth - 16 - (tabs.size() - 1) * 2) / Math.max(1, tabs.size());
        for (int i = 0; i < tabs.size(); i++) {
            Button tab = tabs.get(i);
            tab.m_93674_(tabWidth);
            tab.m_264152_(tabX + i * (tabWidth + 2), tabY);
            tab.f_93623_ = Category.values()[i] != category;
        }

        // Must equal castTop(), which hard-codes the same top+41+18 = top+59 for hit tests and
        // drawing.
        int castTop = tabY + 18;
        listTop = castTop + castHeight;
        // At least 3 rows are kept without casting, or 2 with it, even when the panel is too
        // short.
        listRows = Math.max(castRows.isEmpty() ? 3 : 2, (top + panelHeight - 22 - listTop) / ROW_HEIGHT);

        // The buttons are placed right to left: cast at right-40, all at right-68, plus at
        // right-86, minus at right-128, next at right-144 and prev at right-157. The 28 pixels
        // between minus and plus hold the count field.
        int right = left + panelWidth - 8;
        for (int i = 0; i < castRows.size(); i++) {
            CastRow row = castRows.get(i);
            int y = castTop + i * CAST_ROW;
            row.cast.m_264152_(right - 40, y);
            row.all.m_264152_(right - 40 - 2 - 26, y);
            row.plus.m_264152_(right - 68 - 4 - 14, y);
            row.minus.m_264152_(right - 86 - 28 - 14, y);
            row.next.m_264152_(right - 128 - 4 - 12, y);
            row.prev.m_264152_(right - 144 - 1 - 12, y);
            boolean several = row.options().size() > 1;
            // The arrows appear only when the feed has alternates to cycle through.
            row.prev.f_93624_ = row.next.f_93624_ = several;
        }
    }

    private int castTop() {
        return top + 59;
    }

    // Help -------------------------------------------------------------------------------------------------

    private void openHelp(GuideNavigator.HelpMode mode) {
        // The page mode jumps to the topic of a recent failure when one is known. The watch mode
        // always uses the pattern-book topic.
        HelpTopics.Topic failure = HelpTopics.forFailure(StationNotices.recentFailureKey());
        HelpTopics.Topic topic = failure != null && mode == GuideNavigator.HelpMode.PAGE ? failure : HelpTopics.PATTERN_BOOK;
        // Read before closing, so the deferred guide call does not depend on this screen's state.
        BlockPos station = offer.pos();
        m_7379_();
        Minecraft.m_91087_().m_6937_(() -> GuideNavigator.help(topic, () -> { }, mode, station));
    }

    private Component help() {
        Component help = Component.m_237115_("screen.immersive_smithing.book.help")
                .m_130946_("\n\n").m_7220_(Component.m_237115_("jei.immersive_smithing.new_equipment"));
        // The casting paragraph is added only when this station offers casting feeds.
        return castRows.isEmpty() ? help
                : help.m_6881_().m_130946_("\n\n")
                .m_7220_(Component.m_237115_("screen.immersive_smithing.forge.help_cast"));
    }

    // Persistent favorites ---------------------------------------------------------------------------------

    private static String lastPattern() {
        // With the client config not loaded this returns an empty id, so the repeat button stays
        // disabled.
        return ClientConfig.SPEC.isLoaded() ? ClientConfig.LAST_PATTERN.get() : "";
    }

    private static List<String> favorites() {
        return ClientConfig.SPEC.isLoaded() ? (List<String>) ClientConfig.FAVORITE_PATTERNS.get() : List.of();
    }

    private static boolean favorite(OpenForgeScreenPacket.Entry e) {
        return favorites().contains(e.recipeId().toString());
    }

    /**
     * Works on a copy of the favourites: it removes the id if present, otherwise appends it. It
     * then saves the config and refilters so the row moves into or out of the favourites group.
     */
    private void toggleFavorite(OpenForgeScreenPacket.Entry e) {
        if (!ClientConfig.SPEC.isLoaded()) {
            return;
        }
        List<String> next = new ArrayList<>(favorites());
        String id = e.recipeId().toString();
        if (!next.remove(id)) {
            next.add(id);
        }
        ClientConfig.FAVORITE_PATTERNS.set(next);
        ClientConfig.SPEC.save();
        refilter();
    }

    // Categorization ----------------------------------------------------------------------------------------

    private static Category categoryOf(ItemStack stack) {
        // The checks run in order: armor slot, then weapon item types, then digging tools and
        // shears, then attribute modifiers. An axe is a DiggerItem, so it lands under TOOLS before
        // the attribute fallback can make it a weapon.
        EquipmentSlot slot = LivingEntity.m_147233_(stack);
        if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
            return Category.ARMOR;
        }
        if (stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof TridentItem
                || stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem) {
            return Category.WEAPONS;
        }
        if (stack.m_41720_() instanceof DiggerItem || stack.m_41720_() instanceof ShearsItem) {
            return Category.TOOLS;
        }
        // Any other item with a main-hand modifier for this attribute counts as a weapon;
        // everything else goes to OTHER.
        boolean damage = !stack.m_41638_(EquipmentSlot.MAINHAND)
                .get(Attributes.f_22281_).isEmpty();
        return damage ? Category.WEAPONS : Category.OTHER;
    }

    private void refilter() {
        filtered.clear();
        // An empty query splits into a single empty token, which both branches ignore, so nothing
        // is filtered by text.
        String query = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        // `@modid` narrows to a mod's items, matched against the item's registry namespace
        // and the mod's display name ("@forge-metal" and "@forgemetal" find the same mod).
        List<String> words = new ArrayList<>();
        List<String> mods = new ArrayList<>();
        for (String token : query.split("\\s+")) {
            if (token.startsWith("@")) {
                // For example, "@Forge-Metal" becomes "forgemetal". A bare "@" squashes to an
                // empty string and is dropped.
                String mod = squash(token.substring(1));
                if (!mod.isEmpty()) {
                    mods.add(mod);
                }
            } else if (!token.isEmpty()) {
                words.add(token);
            }
        }
        List<OpenForgeScreenPacket.Entry> starred = new ArrayList<>();
        for (OpenForgeScreenPacket.Entry e : entries) {
            if (category != Category.ALL && categoryOf(e.result()) != category) {
                continue;
            }
            String name = e.result().m_41786_().getString().toLowerCase(Locale.ROOT);
            // Every word must appear in the lowercase display name, and every @token must match
            // the item's mod, so tokens narrow the list together.
            if (!words.stream().allMatch(name::contains)
                    || !mods.stream().allMatch(mod -> fromMod(e.result(), mod))) {
                continue;
            }
            if (favorite(e)) {
                starred.add(e);
            } else {
                filtered.add(e);
            }
        }
        // Favourites lead, but selectable rows still come before unselectable ones.
        starred.sort((a, b) -> Boolean.compare(!a.selectable(), !b.selectable()));
        filtered.addAll(0, starred);
        // List.sort is stable, so the final order is selectable favourites, selectable others,
        // unselectable favourites, then unselectable others.
        filtered.sort((a, b) -> Boolean.compare(!a.selectable(), !b.selectable()));
        // Both indices are pulled back into range after the list shrinks. An empty list leaves
        // selectedIndex at 0, which callers guard with isEmpty checks.
        scroll = Mth.m_14045_(scroll, 0, maxScroll());
        selectedIndex = Mth.m_14045_(selectedIndex, 0, Math.max(0, filtered.size() - 1));
        // layout touches the tab and cast buttons, so it is skipped while they have not been
        // created yet.
        if (!tabs.isEmpty()) {
            layout();
        }
    }

    private static boolean fromMod(ItemStack stack, String mod) {
        // Matches by substring, so "@mine" finds the "minecraft" namespace. A namespace with no
        // loaded mod container can still match on the namespace itself.
        String namespace = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135827_();
        return squash(namespace).contains(mod)
                || ModList.get().getModContainerById(namespace)
                .map(container -> squash(container.getModInfo().getDisplayName()).contains(mod))
                .orElse(false);
    }

    private static String squash(String text) {
        // Keeps only lowercase letters and digits; for example, "Forge-Metal 2" becomes
        // "forgemetal2".
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private int maxScroll() {
        // For example, 10 matches with 4 visible rows allow scrolling to 6. Fewer matches than
        // rows give 0.
        return Math.max(0, filtered.size() - listRows);
    }

    /**
     * Moves the window only as far as needed. With 4 rows, scroll 0 and selection 5, scroll
     * becomes 5-4+1 = 2.
     */
    private void revealSelection() {
        if (selectedIndex < scroll) {
            scroll = selectedIndex;
        }
        if (selectedIndex >= scroll + listRows) {
            scroll = selectedIndex - listRows + 1;
        }
        scroll = Mth.m_14045_(scroll, 0, maxScroll());
    }

    // Server interaction ------------------------------------------------------------------------------------

    public void closeByServer() {
        // The flag is set before closing, so m_7861_ skips the cancel packet.
        closedByServer = true;
        m_7379_();
    }

    public void onCastResult(CastResultPacket packet) {
        // Both guards are released first, so casting and choosing work again even after a failed
        // cast.
        castPending = false;
        waiting = false;
        moltenUnits = packet.moltenUnits();
        // A closed result ends the screen before entries or options are touched.
        if (packet.closed()) {
            closeByServer();
            return;
        }
        entries = packet.entries();
        castOptions = packet.castOptions();
        // An empty cast stack marks the result as a failure, which colours the status red and
        // plays the fail sound.
        boolean failed = packet.cast().m_41619_();
        setStatus(packet.message(), failed);
        if (failed) {
            SmithingGui.playUi(ModSounds.ACTION_FAIL.get(), 1.0F, 0.6F);
        }
        // Added or removed rows need new buttons, so the widgets are rebuilt. Otherwise only the
        // positions and arrow visibility are refreshed.
        if (syncCastRows()) {
            m_232761_();
        } else {
            layout();
        }
        // Entries and molten units changed, so the list, costs and selection bounds are
        // recomputed.
        refilter();
    }

    private void setStatus(Component message, boolean failure) {
        status = message;
        statusFailure = failure;
        statusMs = Util.m_137550_();
    }

    // Input -------------------------------------------------------------------------------------------------

    @Override
    protected boolean panelClicked(double mouseX, double mouseY, int button) {
        // The scrollbar is checked first and only when there is something to scroll. Only the left
        // button starts a drag; other buttons fall through to the row checks.
        if (VanillaGui.onScrollbar(mouseX, mouseY, scrollbarX(), listTop, listRows * ROW_HEIGHT)
                && maxScroll() > 0) {
            if (button == 0) {
                draggingScrollbar = true;
                scrollFromMouse(mouseY);
                return true;
            }
        }
        int index = rowAt(mouseX, mouseY);
        if (index >= 0) {
            // The selection moves even on right-click, so the keyboard then continues from the
            // clicked row.
            selectedIndex = index;
            // The star column toggles a favorite in place; right-click is the mouse-only shortcut.
            if (button == 1 || mouseX < listX() + 12
                    && mouseY < listTop + (index - scroll) * ROW_HEIGHT + 10) {
                toggleFavorite(filtered.get(index));
            } else if (button == 0) {
                select(filtered.get(index));
            }
            return true;
        }
        // Clicking an ingot's icon or name selects its casting feed.
        CastRow iconRow = castRowAt(mouseX, mouseY);
        if (iconRow != null && button == 0) {
            activeRow = iconRow;
            if (iconRow.options().size() > 1) {
                // Advancing also makes the row active and re-bounds its count to the new option's
                // maximum.
                cycle(iconRow, 1); // Click the icon to roll over the cast feed's alternates in place.
            }
            return true;
        }
        return super.panelClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Shift-Tab and Tab typed while the search box has focus go to the default handling.
        // Otherwise Tab steps through the tabs, wrapping from OTHER back to ALL.
        if (key == GLFW.GLFW_KEY_TAB && !m_96638_() && m_7222_() != search) {
            category = Category.values()[(category.ordinal() + 1) % Category.values().length];
            refilter();
            return true;
        }
        if (!filtered.isEmpty()) {
            if (key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_UP
                    || key == GLFW.GLFW_KEY_PAGE_DOWN || key == GLFW.GLFW_KEY_PAGE_UP) {
                // The page keys move the selection by one screenful (listRows). revealSelection
                // then scrolls only as far as needed.
                int amount = key == GLFW.GLFW_KEY_DOWN ? 1
                        : key == GLFW.GLFW_KEY_UP ? -1
                        : key == GLFW.GLFW_KEY_PAGE_DOWN ? listRows : -listRows;
                selectedIndex = Mth.m_14045_(selectedIndex + amount, 0, filtered.size() - 1);
                revealSelection();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                select(filtered.get(selectedIndex));
                return true;
            }
            // Skipped while the search box has focus, so the letter f can still be typed.
            if (key == GLFW.GLFW_KEY_F && m_7222_() != search) {
                toggleFavorite(filtered.get(selectedIndex));
                return true;
            }
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override
    protected boolean panelScrolled(double mouseX, double mouseY, double delta) {
        // Moves one row per scroll event whatever the size of delta; a positive delta scrolls up.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, maxScroll());
        return true;
    }

    @Override
    protected boolean panelDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingScrollbar) {
            scrollFromMouse(mouseY);
            return true;
        }
        return super.panelDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    protected boolean panelReleased(double mouseX, double mouseY, int button) {
        // Cleared on any release, so a drag can never outlive the mouse button.
        draggingScrollbar = false;
        return super.panelReleased(mouseX, mouseY, button);
    }

    private void select(OpenForgeScreenPacket.Entry entry) {
        // This blocks a second choice while the first is still waiting on the server.
        if (waiting) {
            return;
        }
        if (!entry.selectable()) {
            setStatus(entry.reason(), true);
            SmithingGui.playUi(ModSounds.ACTION_FAIL.get(), 1.0F, 0.6F);
            return;
        }
        waiting = true;
        // The choice is remembered before sending, which lets the repeat button pick it again next
        // time.
        if (ClientConfig.SPEC.isLoaded()) {
            ClientConfig.LAST_PATTERN.set(entry.recipeId().toString());
            ClientConfig.SPEC.save();
        }
        ModNetwork.toServer(new SelectForgeRecipePacket(offer.sessionId(), entry.recipeId()));
        SmithingGui.playUi(SoundEvents.f_11713_, 1.0F, 0.8F);
    }

    /**
     * Searches all entries, not just the filtered ones, so a pattern hidden by the current search
     * can still be repeated. An unknown id does nothing.
     */
    private void repeatLast() {
        String last = lastPattern();
        for (OpenForgeScreenPacket.Entry e : entries) {
            if (e.recipeId().toString().equals(last)) {
                select(e);
                return;
            }
        }
    }

    private void cycle(CastRow row, int direction) {
        int size = row.options().size();
        if (size == 0) {
            return;
        }
        activeRow = row;
        // floorMod wraps in both directions; for example, choice 0 with direction -1 and 3 options
        // gives 2.
        row.choice = Math.floorMod(row.choice + direction, size);
        row.clamp();
    }

    private void step(CastRow row, int amount) {
        activeRow = row;
        // For example, count 1 with Shift held becomes 11, then is bounded to the option's
        // maximum.
        row.count = Mth.m_14045_(row.count + amount, 1, Math.max(1, row.max()));
    }

    private void cast(CastRow row) {
        // The row becomes active even when the cast is refused, so its preview explains why.
        activeRow = row;
        if (castPending || row.max() <= 0) {
            return;
        }
        castPending = true;
        OpenForgeScreenPacket.CastOption option = row.option();
        // The count is bounded again by the current maximum in case it changed since the last
        // step.
        ModNetwork.toServer(new CastIngotsPacket(offer.sessionId(), ++castSequence,
                BuiltInRegistries.f_257033_.m_7981_(option.item().m_41720_()), Math.min(row.count, row.max())));
    }

    /** Which casting feed the cursor is over, if any. */
    private CastRow castRowAt(double x, double y) {
        // The hit area covers the 16-pixel icon plus the name, but not the buttons; rows are
        // CAST_ROW apart from castTop().
        for (int i = 0; i < castRows.size(); i++) {
            int ry = castTop() + i * CAST_ROW;
            if (x >= left + 8 && x < left + 8 + castNameWidth() + 20
                    && y >= ry && y < ry + 16) {
                return castRows.get(i);
            }
        }
        return null;
    }

    private int castNameWidth() {
        // For example, a 340-pixel panel leaves 340-16-20-160 = 144 pixels for the name, never
        // less than 30.
        return Math.max(30, panelWidth - 16 - 20 - 160);
    }

    private int listX() {
        return left + 8;
    }

    private int listWidth() {
        // Leaves 16 pixels on the right for the scrollbar, which starts 2 pixels after the list.
        return panelWidth - 16 - 16;
    }

    private int scrollbarX() {
        return listX() + listWidth() + 2;
    }

    private int rowAt(double x, double y) {
        // The bounds use listRows, so rows beyond the visible window never hit.
        if (x < listX() || x >= listX() + listWidth() || y < listTop || y >= listTop + listRows * ROW_HEIGHT) {
            return -1;
        }
        // Example with listTop 100: y 152 gives offset 52, row 2, index scroll+2. y 125 gives 25 %
        // 26 = 25, which falls in the gap and returns -1.
        int offset = (int) (y - listTop);
        if (offset % ROW_HEIGHT >= ROW_INNER) {
            return -1;
        }
        int index = scroll + offset / ROW_HEIGHT;
        return index < filtered.size() ? index : -1;
    }

    private void scrollFromMouse(double mouseY) {
        // The 7-pixel offset centres the thumb on the cursor over a track of listRows*26-15
        // pixels. With 4 rows the track is 89 pixels, so the cursor at listTop+51.5 gives ratio
        // 0.5 and scroll round(0.5*maxScroll).
        float ratio = (float) ((mouseY - listTop - 7.0) / Math.max(1, listRows * ROW_HEIGHT - 15));
        scroll = Mth.m_14045_(Math.round(ratio * maxScroll()), 0, maxScroll());
    }

    // Lifecycle and rendering --------------------------------------------------------------------------------

    public void m_86600_() {
        if (search != null) {
            search.m_94120_();
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7861_() {
        // Closing by the player ends the server session; closing by the server already did.
        if (!closedByServer) {
            ModNetwork.toServer(new CancelSessionPacket(offer.sessionId()));
        }
        super.m_7861_();
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        VanillaGui.panel(g, left, top, panelWidth, panelHeight);
        Component title = Component.m_237110_("screen.immersive_smithing.book.title", offer.familyName());
        Component units = Component.m_237110_("screen.immersive_smithing.book.free",
                MaterialUnits.describe(moltenUnits));

        // The title and the molten-units label share the width left beside the help and watch
        // buttons. With the watch button shown on a 340-pixel panel, 340-44-14 = 282 pixels
        // remain, and the units label gets at most 141 of them.
        int buttons = watchButton.f_93624_ ? 44 : 26;
        int unitsWidth = Math.min(f_96547_.m_92852_(units), (panelWidth - buttons - 14) / 2);
        int titleWidth = panelWidth - buttons - 14 - unitsWidth;
        g.m_280056_(f_96547_, VanillaGui.clipped(f_96547_, title, titleWidth), left + 8, top + 7, VanillaGui.LABEL, false);
        g.m_280056_(f_96547_, VanillaGui.clipped(f_96547_, units, unitsWidth),
                left + panelWidth - buttons - unitsWidth, top + 7, VanillaGui.LABEL_DIM, false);
        // The full title and units appear as a tooltip only when either was clipped.
        if (mouseY >= top + 5 && mouseY < top + 18 && mouseX >= left + 8
                && mouseX < left + panelWidth - buttons
                && (VanillaGui.isClipped(f_96547_, title, titleWidth) || VanillaGui.isClipped(f_96547_, units, unitsWidth))) {
            tooltip(List.of(title, units));
        }

        renderCastPanel(g, mouseX, mouseY);
        renderList(g, mouseX, mouseY);
        super.renderPanel(g, mouseX, mouseY, partialTick);
    }

    private void renderList(GuiGraphics g, int mouseX, int mouseY) {
        int x = listX();
        int w = listWidth();
        int listHeight = listRows * ROW_HEIGHT;
        VanillaGui.inset(g, x - 1, listTop - 1, w + 2, listHeight + 1);

        if (filtered.isEmpty()) {
            // Entries that exist but are all filtered out show no_match. No entries and no casting
            // show nothing_offered, and casting alone shows only_casting.
            String empty = !entries.isEmpty() ? "screen.immersive_smithing.forge.no_match"
                    : castRows.isEmpty() ? "screen.immersive_smithing.forge.nothing_offered"
                    : "screen.immersive_smithing.forge.only_casting";
            VanillaGui.wrappedCentered(g, f_96547_, Component.m_237115_(empty), x + w / 2,
                    listTop + listHeight / 2 - 8, w - 16, VanillaGui.LABEL, false);
        }

        int hovered = rowAt(mouseX, mouseY);
        ResourceLocation plan = offer.plan();
        scissor(g, x, listTop, x + w, listTop + listHeight);
        for (int row = 0; row < listRows; row++) {
            int index = scroll + row;
            if (index >= filtered.size()) {
                break;
            }
            OpenForgeScreenPacket.Entry e = filtered.get(index);
            int ry = listTop + row * ROW_HEIGHT;
            // The hovered row wins. The keyboard selection is highlighted only while the mouse is
            // over no row.
            boolean highlighted = hovered == index || (index == selectedIndex && hovered < 0);
            boolean choosable = e.selectable();
            VanillaGui.row(g, x, ry, w, ROW_INNER, choosable, highlighted);

            g.m_280480_(e.result(), x + 4, ry + 4);
            // The name is clipped before it can collide with the auxiliary preview; extra components
            // beyond the shown ones are summarised as "N more".
            if (favorite(e)) {
                g.m_280056_(f_96547_, "★", x + 1, ry + 1, STAR, true);
            }
            int shownAux = Math.min(4, e.auxiliary().size());
            // Up to four component icons of 17 pixels each, plus 14 for the "more" label. For 6
            // components that is 4*17+14 = 82 pixels, leaving max(40, w-30-82-6) for the text.
            int auxSpace = shownAux * 17 + (e.auxiliary().size() > shownAux ? 14 : 0);
            int textWidth = Math.max(40, w - 30 - auxSpace - 6);
            String marker = index == selectedIndex ? "» " : "";
            Component name = e.result().m_41786_();
            // The station's current plan is marked as pinned.
            if (e.recipeId().equals(plan)) {
                name = Component.m_237110_("screen.immersive_smithing.book.pinned", name);
            }
            g.m_280056_(f_96547_, marker + VanillaGui.clipped(f_96547_, name, textWidth - f_96547_.m_92895_(marker)),
                    x + 24, ry + 3, choosable ? VanillaGui.ROW_TEXT : VanillaGui.ROW_TEXT_DISABLED, true);

            // Cost preview, or the reason the pattern can't be chosen.
            Component cost = choosable
                    ? Component.m_237110_("screen.immersive_smithing.forge.cost",
                    MaterialUnits.describe(e.metalUnits()), MaterialUnits.describe(moltenUnits - e.metalUnits()))
                    : e.reason();
            g.m_280056_(f_96547_, VanillaGui.clipped(f_96547_, cost, textWidth),
                    x + 24, ry + 13, choosable ? VanillaGui.ROW_TEXT_DIM : REASON_TEXT, true);

            // The icons run right to left from the row's right edge, mirrored by rowTooltip's hit
            // test. The time in seconds passed to displayAuxiliary lets the shown stack change
            // once per second.
            int ax = x + w - 20;
            for (int i = 0; i < shownAux; i++) {
                ItemStack aux = e.displayAuxiliary(i, Util.m_137550_() / 1000L);
                g.m_280480_(aux, ax, ry + 4);
                g.m_280370_(f_96547_, aux, ax, ry + 4);
                ax -= 17;
            }
            if (e.auxiliary().size() > shownAux) {
                Component more = Component.m_237110_("screen.immersive_smithing.forge.more_components",
                        e.auxiliary().size() - shownAux);
                g.m_280614_(f_96547_, more, ax + 16 - f_96547_.m_92852_(more), ry + 8, VanillaGui.ROW_TEXT, true);
            }
        }
        g.m_280618_();
        VanillaGui.scrollbar(g, scrollbarX(), listTop - 1, listHeight + 1,
                maxScroll() == 0 ? 0.0F : scroll / (float) maxScroll(), maxScroll() > 0);

        // The status shows for 4 seconds after setStatus. After that, the hint says pinning while
        // waiting and choose otherwise.
        boolean showStatus = Util.m_137550_() - statusMs < STATUS_MS && !status.getString().isEmpty();
        Component hint = showStatus ? status
                : Component.m_237115_(waiting ? "screen.immersive_smithing.book.pinning"
                : "screen.immersive_smithing.book.choose");
        VanillaGui.centered(g, f_96547_, Component.m_237113_(VanillaGui.clipped(f_96547_, hint, panelWidth - 16)), left + panelWidth / 2,
                top + panelHeight - 14, showStatus ? (statusFailure ? 0xFFAA0000 : VanillaGui.LABEL) : VanillaGui.LABEL_DIM);
        if (showStatus && VanillaGui.isClipped(f_96547_, hint, panelWidth - 16)
                && mouseY >= top + panelHeight - 16 && mouseY < top + panelHeight - 4) {
            tooltip(hint);
        }

        if (hovered >= 0) {
            rowTooltip(filtered.get(hovered), mouseX);
        }
    }

    /**
     * The button enablement is recomputed here every frame from count, max and castPending, so
     * state changes elsewhere need no button updates.
     */
    private void renderCastPanel(GuiGraphics g, int mouseX, int mouseY) {
        if (castRows.isEmpty()) {
            return;
        }
        int x = left + 8;
        int nameWidth = castNameWidth();
        for (int i = 0; i < castRows.size(); i++) {
            CastRow row = castRows.get(i);
            int y = castTop() + i * CAST_ROW;
            OpenForgeScreenPacket.CastOption option = row.option();
            boolean available = row.max() > 0;

            g.m_280480_(option.item(), x, y);
            g.m_280056_(f_96547_, VanillaGui.clipped(f_96547_, option.item().m_41786_(), nameWidth), x + 20,
                    y + 4, available ? VanillaGui.LABEL : VanillaGui.LABEL_DIM, false);
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                tooltip(option.item());
            }

            // Count display between the minus and plus buttons; Shift-click on them steps by ten.
            int fieldX = row.minus.m_252754_() + 15;
            // For example, with minus at right-128 and plus at right-86, the field starts at
            // right-113 and is 26 pixels wide.
            int fieldW = row.plus.m_252754_() - fieldX - 1;
            VanillaGui.inset(g, fieldX, y + 1, fieldW, 14);
            // A dash replaces the count when nothing can be cast. Otherwise the count is shown
            // bounded to the current maximum.
            String count = available ? Integer.toString(Math.min(row.count, row.max())) : "-";
            g.m_280056_(f_96547_, count, fieldX + (fieldW - f_96547_.m_92895_(count)) / 2, y + 4, 0xFFFFFFFF, true);

            row.minus.f_93623_ = available && row.count > 1;
            row.plus.f_93623_ = available && row.count < row.max();
            row.all.f_93623_ = available && row.count < row.max();
            row.cast.f_93623_ = available && !castPending;
            if (row == activeRow) {
                g.m_280509_(x - 3, y + 3, x - 1, y + 13, 0xFF404040);
            }
        }
        // Drawn one pixel below the last feed, inside the 14 pixels layout reserved.
        int previewY = castTop() + castRows.size() * CAST_ROW + 1;
        // syncCastRows sets activeRow whenever rows exist, and this method returns early when none
        // do, so the preview always has a row.
        Component preview = castPreview(activeRow);
        g.m_280056_(f_96547_, VanillaGui.clipped(f_96547_, preview, panelWidth - 16), x, previewY,
                VanillaGui.LABEL_DIM, false);
        if (VanillaGui.isClipped(f_96547_, preview, panelWidth - 16)
                && mouseY >= previewY - 1 && mouseY < previewY + 9) {
            tooltip(preview);
        }
    }

    private Component castPreview(CastRow row) {
        OpenForgeScreenPacket.CastOption option = row.option();
        // With no castable count, it reports missing metal when molten < unitsEach, and otherwise
        // a lack of room.
        if (row.max() <= 0) {
            return moltenUnits < option.unitsEach()
                    ? Component.m_237110_("screen.immersive_smithing.forge.cast.not_enough", option.item().m_41786_())
                    : Component.m_237115_("screen.immersive_smithing.forge.cast.no_room");
        }
        int count = Math.min(row.count, row.max());
        // For example, 250 units, 90 per ingot and count 2 leave 70, so the preview names the
        // leftover. At 0 or below, the empty preview is used instead.
        int leftOver = moltenUnits - count * option.unitsEach();
        return leftOver <= 0
                ? Component.m_237110_("screen.immersive_smithing.forge.cast.preview_empty", count, option.item().m_41786_())
                : Component.m_237110_("screen.immersive_smithing.forge.cast.preview", count,
                option.item().m_41786_(), MaterialUnits.describe(leftOver));
    }

    private void rowTooltip(OpenForgeScreenPacket.Entry e, int mouseX) {
        int x = listX();
        // The left 22 pixels hold the result icon (and the star), which get the item's own
        // tooltip.
        if (mouseX < x + 22) {
            tooltip(e.result());
            return;
        }
        int ax = x + listWidth() - 20;
        // These hit boxes repeat renderList's icon positions, 17 pixels apart leftwards from
        // x+w-20.
        for (int i = 0; i < Math.min(4, e.auxiliary().size()); i++) {
            if (mouseX >= ax && mouseX < ax + 16) {
                tooltip(List.<Component>of(e.componentNames(i)));
                return;
            }
            ax -= 17;
        }
        List<Component> lines = new ArrayList<>();
        lines.add(e.result().m_41786_());
        if (!e.selectable()) {
            lines.add(e.reason().m_6881_().m_130940_(ChatFormatting.RED));
        }
        // An affordable pattern shows cost and what remains. An unaffordable one shows cost
        // against the total molten units instead of a negative remainder.
        lines.add(e.affordable()
                ? Component.m_237110_("screen.immersive_smithing.forge.cost",
                MaterialUnits.describe(e.metalUnits()), MaterialUnits.describe(moltenUnits - e.metalUnits()))
                .m_130940_(ChatFormatting.GRAY)
                : Component.m_237110_("screen.immersive_smithing.forge.costs_total",
                MaterialUnits.describe(e.metalUnits()), MaterialUnits.describe(moltenUnits))
                .m_130940_(ChatFormatting.GRAY));
        if (!e.auxiliary().isEmpty()) {
            lines.add(Component.m_237115_("screen.immersive_smithing.forge.components").m_130940_(ChatFormatting.GOLD));
            // All components are listed here, including those beyond the four shown as icons.
            for (int i = 0; i < e.auxiliary().size(); i++) {
                lines.add(Component.m_237110_("screen.immersive_smithing.forge.component_line",
                        e.auxiliary().get(i).m_41613_(), e.componentNames(i)).m_130940_(ChatFormatting.GRAY));
            }
        }
        if (e.upgrade()) {
            lines.add(Component.m_237115_("jei.immersive_smithing.structural_upgrade").m_130940_(ChatFormatting.GOLD));
        }
        lines.add(Component.m_237115_("screen.immersive_smithing.book.star_hint").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip(lines);
    }

    @Override
    public Component m_142562_() {
        // With an empty list the default narration is used. Otherwise the bounded selection's name
        // is narrated with its cost or its blocking reason.
        if (filtered.isEmpty()) {
            return super.m_142562_();
        }
        OpenForgeScreenPacket.Entry e = filtered.get(Mth.m_14045_(selectedIndex, 0, filtered.size() - 1));
        return Component.m_237110_("screen.immersive_smithing.book.narrate", e.result().m_41786_(),
                e.selectable() ? Component.m_237110_("screen.immersive_smithing.forge.cost",
                MaterialUnits.describe(e.metalUnits()), MaterialUnits.describe(moltenUnits - e.metalUnits()))
                : e.reason());
    }
}
