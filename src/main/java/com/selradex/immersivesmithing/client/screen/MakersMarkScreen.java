/*
 * Collects a title and a configurable number of inscription lines for one finished piece, then
 * sends them to the server in a SignWorkPacket. WorkshopScreen calls initPanel on every init and
 * resize. That rebuilds the edit boxes and buttons in canvas coordinates, with counts and lengths
 * read from ServerConfig. renderPanel draws the panel and its labels, then hands over to the base,
 * which draws the widgets. The slot and piece given at construction go out with the packet
 * unchanged.
 */
package com.selradex.immersivesmithing.client.screen;

import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.SignWorkPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The maker's mark: a title and inscription lines engraved on a finished piece, each within the
 * server's limits. Confirming sends them with the piece the screen was opened for.
 */
public class MakersMarkScreen extends WorkshopScreen {
    /**
     * Canvas width of the panel. PANEL_WIDTH - 16 makes each edit box fill it with an 8-pixel
     * margin on both sides.
     */
    private static final int PANEL_WIDTH = 240;
    /**
     * Vertical step between inscription boxes, also used in the panel height.
     */
    private static final int LINE = 20;

    private final int slot;
    private final ItemStack piece;
    private EditBox title;
    private final List<EditBox> lines = new ArrayList<>();
    private int left;
    private int top;
    private int panelHeight;

    public MakersMarkScreen(int slot, ItemStack piece) {
        super(Component.m_237115_("screen.immersive_smithing.makers_mark"), 320, 240);
        this.slot = slot;
        this.piece = piece;
    }

    @Override
    protected void initPanel() {
        // Typed text survives a resize, which runs initPanel again.
        String typedTitle = title != null ? title.m_94155_() : "";
        List<String> typed = lines.stream().map(EditBox::m_94155_).toList();
        // The line count comes from a server rule that may be 0, in which case the panel holds
        // only the title and the buttons. With the default of 4 lines the panel is 82 + 4 * 20 =
        // 162 tall, centred on the canvas.
        int count = ServerConfig.get(ServerConfig.MAX_INSCRIPTION_LINES);
        panelHeight = 82 + count * LINE;
        left = (canvasWidth - PANEL_WIDTH) / 2;
        top = (canvasHeight - panelHeight) / 2;

        title = VanillaGui.editBox(f_96547_, left + 8, top + 30, PANEL_WIDTH - 16,
                Component.m_237115_("screen.immersive_smithing.makers_mark.title"));
        title.m_94199_(ServerConfig.get(ServerConfig.MAX_TITLE_LENGTH));
        title.m_94144_(typedTitle);
        m_142416_(title);
        // The old boxes are dropped before new ones are made. Their text was copied above, so it
        // is restored by index. If the limit grew, the extra lines start empty; if it shrank,
        // typed lines past the new count are lost.
        lines.clear();
        for (int i = 0; i < count; i++) {
            EditBox line = VanillaGui.editBox(f_96547_, left + 8, top + 62 + i * LINE, PANEL_WIDTH - 16,
                    Component.m_237115_("screen.immersive_smithing.makers_mark.inscription"));
            line.m_94199_(ServerConfig.get(ServerConfig.MAX_INSCRIPTION_LINE_LENGTH));
            line.m_94144_(i < typed.size() ? typed.get(i) : "");
            lines.add(m_142416_(line));
        }
        // Both buttons sit 24 pixels above the panel's bottom edge, each 108 wide, one against
        // each side margin.
        int buttonsY = top + panelHeight - 24;
        m_142416_(VanillaGui.button(left + 8, buttonsY, 108, 18,
                Component.m_237115_("screen.immersive_smithing.makers_mark.confirm"), b -> confirm()));
        m_142416_(VanillaGui.button(left + PANEL_WIDTH - 116, buttonsY, 108, 18,
                Component.m_237115_("gui.cancel"), b -> m_7379_()));
        m_264313_(title);
    }

    /** Sends the engraving and closes; the server checks the piece and cuts the text to its limits. */
    private void confirm() {
        // Every line is sent as typed, empty ones included. The piece is the stack captured when
        // the screen opened, not one read again from the slot.
        ModNetwork.toServer(new SignWorkPacket(slot, piece, title.m_94155_(),
                lines.stream().map(EditBox::m_94155_).toList()));
        m_7379_();
    }

    @Override
    public boolean m_7043_() {
        // Opens over the work view, which keeps running.
        return false;
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        VanillaGui.panel(g, left, top, PANEL_WIDTH, panelHeight);
        g.m_280614_(f_96547_, Component.m_237110_("screen.immersive_smithing.makers_mark.heading", piece.m_41786_()),
                left + 8, top + 8, VanillaGui.LABEL, false);
        g.m_280614_(f_96547_, Component.m_237115_("screen.immersive_smithing.makers_mark.title"),
                left + 8, top + 20, VanillaGui.LABEL_DIM, false);
        // The inscription label is drawn only when at least one line box exists, so a zero-line
        // limit shows just the title.
        if (!lines.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("screen.immersive_smithing.makers_mark.inscription"),
                    left + 8, top + 52, VanillaGui.LABEL_DIM, false);
        }
        super.renderPanel(g, mouseX, mouseY, partialTick);
    }
}
