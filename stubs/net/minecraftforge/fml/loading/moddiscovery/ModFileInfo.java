// Stand-in for Forge 47's ModFileInfo and ModFile in one: a mod file (a folder or jar root, or none for a mod a
// host only declares) and the one mod it holds.
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModFileInfo implements IModFileInfo, IModFile {
    private final Path root;
    private final ModInfo mod;

    /** {@code root} is where the file's contents are (a folder, or a jar's file-system root), or null for none. */
    public ModFileInfo(Path root, String modId, String version, String displayName, String description) {
        this.root = root;
        this.mod = new ModInfo(this, modId, version, displayName, description);
    }

    public ModInfo getMod() {
        return mod;
    }

    @Override
    public IModFile getFile() {
        return this;
    }

    @Override
    public Path findResource(String... pathName) {
        // Forge resolves inside the mod's own jar; with no root this returns a path under the temp
        // folder, which nothing here creates.
        Path base = root != null ? root
                : Path.of(System.getProperty("java.io.tmpdir"), "absent-mod-files", mod.getModId());
        Path path = base;
        for (String part : pathName) {
            for (String piece : part.split("/")) {
                if (!piece.isEmpty()) {
                    path = path.resolve(piece);
                }
            }
        }
        return path;
    }

    @Override
    public String toString() {
        return "ModFile[" + mod + " at " + root + "]";
    }
}
