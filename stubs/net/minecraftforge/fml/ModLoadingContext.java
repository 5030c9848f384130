// Stand-in for Forge 47's ModLoadingContext: only the members this mod calls.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;


/**
 * The mod being loaded, and the config registration it offers. Config files live in
 * {@link FMLPaths#CONFIGDIR}; SERVER configs are loaded later per world through
 * {@link ConfigTracker#loadServerConfigs(java.nio.file.Path)}.
 */
public class ModLoadingContext {

    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /**
     * Fixed to this mod's id; Forge takes the namespace from the mod container being loaded.
     */
    private static volatile String activeModId = "immersive_smithing";

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeModId;
    }

    /** Registers {@code spec} under the file name {@code <modid>-<type>.toml}. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, ModConfig.defaultConfigName(type, activeModId));
    }

    /**
     * Registers {@code spec} as {@code fileName}. CLIENT and COMMON configs are loaded (or created
     * with defaults) from the config folder straight away, so values set and saved persist there.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, activeModId, fileName);
        ConfigTracker.INSTANCE.trackConfig(config);
        // Forge loads CLIENT and COMMON files later in mod loading, not at registration.
        if (type != ModConfig.Type.SERVER) {
            ConfigTracker.INSTANCE.openConfig(config, FMLPaths.CONFIGDIR.get());
        }
    }
}
