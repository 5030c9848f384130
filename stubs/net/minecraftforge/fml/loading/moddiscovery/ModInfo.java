// Stand-in for Forge 47's ModInfo: one declared mod (id, display name, version) in its mod file.
package net.minecraftforge.fml.loading.moddiscovery;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModInfo implements IModInfo {
    private final String modId;
    private final String displayName;
    private final ArtifactVersion version;

    /**
     * owningFile and description are ignored here, unlike Forge's ModInfo, which keeps both.
     */
    public ModInfo(ModFileInfo owningFile, String modId, String version, String displayName, String description) {
        this.modId = modId;
        this.version = new DefaultArtifactVersion(version);
        this.displayName = displayName == null ? modId : displayName;
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public ArtifactVersion getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return modId + "@" + version;
    }
}
