// Stand-in for Forge 47's ConfigTracker: only the members this mod calls.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every registered {@link ModConfig}, by file name and by type, and the loading of their files.
 *
 * <p>CLIENT and COMMON configs are loaded from the config folder when they are registered (see
 * {@code ModLoadingContext}). SERVER configs are loaded per world: the host calls
 * {@link #loadServerConfigs(Path)} with the world's server config folder before the server's
 * about-to-start event, and {@link #unloadServerConfigs()} once the server has stopped.
 */
public class ConfigTracker {

    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private static final System.Logger LOGGER = System.getLogger("ConfigTracker");

    private final ConcurrentHashMap<String, ModConfig> fileMap = new ConcurrentHashMap<>();
    private final Map<ModConfig.Type, Set<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    private ConfigTracker() {
        for (ModConfig.Type type : ModConfig.Type.values()) {
            configSets.put(type, Collections.synchronizedSet(new LinkedHashSet<>()));
        }
    }

    /**
     * Registers {@code config}. A second config with the same file name replaces the first, which
     * is unloaded, so a host or test can construct the mod again in one JVM.
     */
    public synchronized void trackConfig(ModConfig config) {
        // Forge instead logs a conflict and throws on a repeated file name.
        ModConfig previous = fileMap.put(config.getFileName(), config);
        if (previous != null) {
            LOGGER.log(System.Logger.Level.DEBUG, "Config {0} registered again; replacing {1}",
                    config.getFileName(), previous);
            closeConfig(previous);
            configSets.get(previous.getType()).remove(previous);
        }
        configSets.get(config.getType()).add(config);
    }

    /** Registered configs by type; every type has a (possibly empty) set. */
    public Map<ModConfig.Type, Set<ModConfig>> configSets() {
        return configSets;
    }

    /** Registered configs by file name. */
    public ConcurrentHashMap<String, ModConfig> fileMap() {
        return fileMap;
    }

    /** Loads (creating when missing) every config of {@code type} from {@code dir}. */
    public synchronized void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig config : snapshot(type)) {
            openConfig(config, dir);
        }
    }

    /** Saves, closes and unbinds every config of {@code type}. */
    public synchronized void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : snapshot(type)) {
            closeConfig(config);
        }
    }

    /**
     * Host seam: loads every SERVER config from {@code <serverConfigDir>/<fileName>}, creating the
     * folder and any missing file with defaults, and binds each spec to its file.
     */
    public void loadServerConfigs(Path serverConfigDir) {
        loadConfigs(ModConfig.Type.SERVER, serverConfigDir);
    }

    /** Host seam: saves, closes and unbinds every SERVER config (the specs read defaults again). */
    public void unloadServerConfigs() {
        unloadConfigs(ModConfig.Type.SERVER);
    }

    /**
     * Loads one config from {@code dir}. A file that cannot be parsed throws, naming the file; the
     * spec keeps whatever it had before.
     */
    public synchronized void openConfig(ModConfig config, Path dir) {
        closeConfig(config);
        Path path = dir.resolve(config.getFileName());
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config folder " + dir, e);
        }
        // Unlike Forge, no file watcher reloads outside edits, no ModConfigEvent is posted on load
        // or unload, and a missing file starts empty rather than being copied from the
        // defaultconfigs folder.
        CommentedFileConfig file = CommentedFileConfig.builder(path)
                .sync()
                .preserveInsertionOrder()
                .autosave()
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY)
                .writingMode(WritingMode.REPLACE)
                .build();
        try {
            file.load();
        } catch (RuntimeException e) {
            file.close();
            throw new IllegalStateException("Config file " + path + " cannot be read: " + e.getMessage(), e);
        }
        // Binding corrects the file against the spec and saves it.
        config.setConfigData(file);
    }

    /** Saves, closes and unbinds one config; nothing happens when it is not loaded. */
    public synchronized void closeConfig(ModConfig config) {
        if (config.getConfigData() == null) {
            return;
        }
        if (config.getConfigData() instanceof FileConfig file) {
            try {
                file.save();
            } catch (RuntimeException e) {
                LOGGER.log(System.Logger.Level.WARNING, "Could not save config " + config.getFileName(), e);
            }
            file.close();
        }
        config.setConfigData(null);
    }

    private List<ModConfig> snapshot(ModConfig.Type type) {
        Set<ModConfig> set = configSets.get(type);
        synchronized (set) {
            return new ArrayList<>(set);
        }
    }
}
