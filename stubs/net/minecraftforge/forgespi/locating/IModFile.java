// Stand-in for Forge's SPI IModFile: a mod's jar (or classes folder), whose files can be read.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public interface IModFile {
    /** The path of a file inside the mod file, e.g. {@code findResource("data", "x", "y.json")}; it may not exist. */
    Path findResource(String... pathName);

    Path getFilePath();

    String getFileName();

    List<IModInfo> getModInfos();

    IModFileInfo getModFileInfo();
}
