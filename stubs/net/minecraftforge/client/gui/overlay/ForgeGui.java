// Stand-in for Forge's ForgeGui: the HUD, with the heights the left and right status columns take up.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    /**
     * Neither height is reset each frame here, as Forge does.
     */
    public int leftHeight = 39;
    public int rightHeight = 39;

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }
}
