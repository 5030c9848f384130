// Stand-in for Forge 47's LoadingModList: the mods found at start. The game, Forge and this mod (read from its own
// META-INF/mods.toml where present) are always there; a host or test declares any other mod with
// ModList.declare(id, version).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Built lazily on the first look-up from the fixed entries below plus host declarations; Forge
 * builds it from the mod files found at launch.
 */
public class LoadingModList {
    /** The mod this build is. */
    public static final String SELF_ID = "immersive_smithing";
    private static final String SELF_CLASS = "com/selradex/immersivesmithing/ImmersiveSmithing.class";
    private static final LoadingModList INSTANCE = new LoadingModList();

    private final Map<String, ModFileInfo> files = new LinkedHashMap<>();

    private LoadingModList() {
    }

    public static LoadingModList get() {
        return INSTANCE;
    }

    public synchronized List<IModInfo> getMods() {
        ensureSelf();
        List<IModInfo> mods = new ArrayList<>();
        files.values().forEach(f -> mods.add(f.getMod()));
        return mods;
    }

    /** The file of the mod with this id, or null when no such mod is loaded. */
    public synchronized ModFileInfo getModFileById(String modId) {
        ensureSelf();
        return files.get(modId);
    }

    /** Host seam: declares a mod as loaded at {@code version} (replacing an earlier declaration of that id). */
    public synchronized void declare(String modId, String version, String displayName, Path root) {
        ensureSelf();
        files.put(modId, new ModFileInfo(root, modId, version, displayName, null));
    }

    /** Host seam: forgets a declared mod; this mod itself is declared again on the next look-up. */
    public synchronized void undeclare(String modId) {
        files.remove(modId);
    }

    private void ensureSelf() {
        if (!files.containsKey(SELF_ID)) {
            // As in Forge, the game and Forge itself are loaded mods too.
            files.putIfAbsent("minecraft", new ModFileInfo(null, "minecraft", "1.20.1", "Minecraft", null));
            files.putIfAbsent("forge", new ModFileInfo(null, "forge", "47.2.0", "Forge", null));
            files.put(SELF_ID, readSelf());
        }
    }

    private static ModFileInfo readSelf() {
        // Forge knows each mod's file from discovery; here the root is found from where this mod's
        // main class lives: a jar's zip file-system root, or the classes folder reached by
        // climbing one parent per segment of SELF_CLASS.
        Path root = selfRoot();
        String version = null;
        String displayName = null;
        String description = null;
        Path toml = root == null ? null : root.resolve("META-INF").resolve("mods.toml");
        if (toml != null && Files.isRegularFile(toml)) {
            try (Reader reader = new StringReader(Files.readString(toml))) {
                Config config = new TomlParser().parse(reader);
                List<Config> mods = config.get("mods");
                if (mods != null) {
                    for (Config mod : mods) {
                        if (SELF_ID.equals(mod.get("modId"))) {
                            version = mod.get("version");
                            displayName = mod.get("displayName");
                            description = mod.get("description");
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // An unreadable descriptor leaves the defaults below.
            }
        }
        // Any unresolved ${...} placeholder falls back to the package's Implementation-Version,
        // then to the fixed fallback; Forge substitutes each placeholder, taking
        // ${file.jarVersion} from the jar manifest.
        if (version == null || version.contains("${")) {
            Package pkg = LoadingModList.class.getPackage();
            version = pkg != null && pkg.getImplementationVersion() != null ? pkg.getImplementationVersion() : "0.0NONE";
        }
        return new ModFileInfo(root, SELF_ID, version, displayName, description);
    }

    /** The folder or jar root that holds this mod's classes and resources, or null when it can't be found. */
    private static Path selfRoot() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = (loader != null ? loader : LoadingModList.class.getClassLoader()).getResource(SELF_CLASS);
        if (url == null) {
            return null;
        }
        try {
            String text = url.toString();
            if (text.startsWith("jar:")) {
                URI jar = URI.create(text.substring(0, text.indexOf("!/")));
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(jar, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(jar);
                }
                return fs.getPath("/");
            }
            Path path = Path.of(url.toURI());
            for (int i = 0; i < SELF_CLASS.split("/").length; i++) {
                path = path.getParent();
            }
            return path;
        } catch (Exception e) {
            return null;
        }
    }
}
