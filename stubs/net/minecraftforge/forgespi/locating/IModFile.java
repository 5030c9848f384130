// Stand-in for Forge's SPI IModFile: a mod's jar (or classes folder), whose files can be read.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;


public interface IModFile {
    /** The path of a file inside the mod file, e.g. {@code findResource("data", "x", "y.json")}; it may not exist. */
    Path findResource(String... pathName);
}
