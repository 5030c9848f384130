// Stand-in for Forge's SPI IModFileInfo: a mod file's description and the mods it holds.
package net.minecraftforge.forgespi.language;

import java.util.List;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    List<IModInfo> getMods();

    IModFile getFile();

    String moduleName();
}
