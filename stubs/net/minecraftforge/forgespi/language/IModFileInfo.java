// Stand-in for Forge's SPI IModFileInfo: a mod file's description and the mods it holds.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
