// Stand-in for Forge 47's ModConfig: only the members this mod calls.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import net.minecraftforge.common.ForgeConfigSpec;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;

/**
 * One registered config: its type, spec, owning mod and file name, and the config data bound to
 * the spec while it is loaded (a file config when {@link ConfigTracker} loaded it).
 */
public class ModConfig {

    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        /** Lower-case name used in default file names, e.g. "server". */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private volatile CommentedConfig configData;

    /**
     * Forge's constructor takes the owning ModContainer, not a mod id string.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = Objects.requireNonNull(type, "type");
        this.spec = Objects.requireNonNull(spec, "spec");
        this.modId = Objects.requireNonNull(modId, "modId");
        this.fileName = Objects.requireNonNull(fileName, "fileName");
    }

    public static String defaultConfigName(Type type, String modId) {
        return modId + "-" + type.extension() + ".toml";
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModId() {
        return modId;
    }

    /** The loaded config, or null while unloaded. */
    public CommentedConfig getConfigData() {
        return configData;
    }

    /** The file the loaded config was read from; throws when it is not file-backed. */
    public Path getFullPath() {
        // Forge casts the data to a file config instead, so an unloaded config fails there with a
        // NullPointerException rather than this IllegalStateException.
        if (configData instanceof FileConfig file) {
            return file.getNioPath();
        }
        throw new IllegalStateException("Config " + fileName + " is not loaded from a file");
    }

    /** Binds {@code data} as this config's data and hands it to the spec ({@code null} unbinds). */
    public void setConfigData(CommentedConfig data) {
        this.configData = data;
        spec.setConfig(data);
    }

    @Override
    public String toString() {
        return "ModConfig[" + modId + ", " + type + ", " + fileName + "]";
    }
}
