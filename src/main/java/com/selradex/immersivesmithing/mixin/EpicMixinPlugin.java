/*
 * Decides, for each mixin in this config, whether it is applied by checking a compat gate against
 * the mods Forge is loading. A gate is a mod id followed by the exact version strings accepted for
 * it. Names starting with Boomsticks or Artillery use a fixed gate, and other names are looked up
 * in TARGETS. A mixin with no gate is always applied. The remaining plugin hooks do nothing.
 */
package com.selradex.immersivesmithing.mixin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Gates the compat mixins on their target mod being loaded at one of the
 * listed versions. Mixins not listed here always apply.
 */
public final class EpicMixinPlugin implements IMixinConfigPlugin {
    /**
     * Keyed by the mixin's simple class name, not its full name; element 0 is the mod id and every
     * later element is an accepted version string.
     */
    private static final Map<String, String[]> TARGETS = Map.of(
            "EpicHeraldryNameMixin", new String[]{"magistuarmory", "10.15"},
            "EpicDecorationNameMixin", new String[]{"magistuarmory", "10.15"},
            "QuickSwapPacketMixin", new String[]{"quick_swap", "0.1.0"},
            "ThirtyYearsWarGunMixin", new String[]{"thirtyyearswar", "1.3"},
            "FletcheryShotMixin", new String[]{"fletchery", "0.7"},
            "ArtilleryShotMixin", new String[]{"artillery_addon", "1.16.2"},
            "BoomsticksShotMixin", new String[]{"medieval_boomsticks", "1.01", "1.2"});

    @Override
    public boolean shouldApplyMixin(String target, String mixin) {
        // Strips the package: "com.selradex.immersivesmithing.mixin.FletcheryShotMixin" becomes
        // "FletcheryShotMixin"; with no dot, lastIndexOf gives -1 and the whole string is kept.
        String name = mixin.substring(mixin.lastIndexOf('.') + 1);
        // Every Boomsticks/Artillery mixin shares one gate; index 0 is the mod id,
        // the rest are the accepted versions.
        String[] gate = name.startsWith("Boomsticks")
                ? new String[]{"medieval_boomsticks", "1.01", "1.2"}
                : name.startsWith("Artillery")
                        ? new String[]{"artillery_addon", "1.16.2"}
                        : TARGETS.get(name);
        // An unlisted mixin never depends on another mod being present.
        if (gate == null) {
            return true;
        }
        // Versions match by exact string equality, so for the Boomsticks gate a loaded
        // medieval_boomsticks at "1.2" applies but "1.2.0" does not; if the mod is absent, nothing
        // matches and the mixin is skipped.
        return LoadingModList.get().getMods().stream()
                .anyMatch(mod -> mod.getModId().equals(gate[0])
                        && Arrays.asList(gate).subList(1, gate.length)
                        .contains(mod.getVersion().toString()));
    }

    @Override public void onLoad(String mixinPackage) { }
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> mine, Set<String> others) { }
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String target, ClassNode node, String mixin, IMixinInfo info) { }
    @Override public void postApply(String target, ClassNode node, String mixin, IMixinInfo info) { }
}
