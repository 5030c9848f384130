// Stand-in for Patchouli's ICustomComponent: a template component class a mod supplies.
package vazkii.patchouli.api;

import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;

public interface ICustomComponent {
    /** Places the component; called once the page is built. */
    void build(int componentX, int componentY, int pageNum);

    /** Hands the component a lookup that resolves template variables. */
    void onVariablesAvailable(UnaryOperator<IVariable> lookup);

    void render(GuiGraphics graphics, IComponentRenderContext context, float pticks, int mouseX, int mouseY);

    default void onDisplayed(IComponentRenderContext context) {
    }
}
