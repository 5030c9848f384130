// Stand-in for Forge 47's ModContainer: a loaded mod, by its id and info.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Concrete here; Forge's ModContainer is abstract and also offers getModId.
 */
public class ModContainer {
    private final IModInfo modInfo;

    public ModContainer(IModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    @Override
    public String toString() {
        return "ModContainer[" + modInfo + "]";
    }
}
