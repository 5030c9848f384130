// Stand-in for Forge 47's ModList: the loaded mods. The game, Forge and this mod are always loaded; a host or test
// declares others with declare(id, version) (or undeclare/reset), and LoadingModList sees the same mods.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Optional;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        // Never null here; Forge's is null until the mod list is built.
        return INSTANCE;
    }

    /** Host seam: declares mod {@code modId} loaded at {@code version}, with no files. */
    public static void declare(String modId, String version) {
        LoadingModList.get().declare(modId, version, modId, null);
    }

    public static void undeclare(String modId) {
        LoadingModList.get().undeclare(modId);
    }

    public boolean isLoaded(String modId) {
        return LoadingModList.get().getModFileById(modId) != null;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        ModFileInfo file = LoadingModList.get().getModFileById(modId);
        // A new ModContainer is built on each call, where Forge returns the one container it
        // holds.
        return file == null ? Optional.empty() : Optional.of(new ModContainer(file.getMod()));
    }

    /** The file of the mod with this id, or null when no such mod is loaded. */
    public IModFileInfo getModFileById(String modId) {
        return LoadingModList.get().getModFileById(modId);
    }

    public List<IModInfo> getMods() {
        return LoadingModList.get().getMods();
    }
}
