// Stand-in for Ponder's TextElementBuilder: describes one line of scene text.
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.PonderPalette;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public interface TextElementBuilder {
    /** The line's English text; it becomes the scene's next numbered lang entry. */
    TextElementBuilder text(String defaultText);

    TextElementBuilder text(String defaultText, Object... params);

    TextElementBuilder sharedText(ResourceLocation key);

    TextElementBuilder colored(PonderPalette color);

    TextElementBuilder pointAt(Vec3 vec);

    TextElementBuilder independent(int y);

    TextElementBuilder placeNearTarget();

    TextElementBuilder attachKeyFrame();
}
