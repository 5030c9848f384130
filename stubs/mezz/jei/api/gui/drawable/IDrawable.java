// Stand-in for JEI's IDrawable: something of a size that can be drawn.
package mezz.jei.api.gui.drawable;


/**
 * Declares nothing, unlike JEI's IDrawable, which has getWidth, getHeight and draw.
 */
public interface IDrawable {
}
