package com.selradex.immersivesmithing.client.guide;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.guide.Lessons;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * The reader's side of the {@code immersive_smithing/lessons} JSON files: which
 * lesson explains a <em>modpack's</em> process.
 *
 * <p>Processes the bundled atlas already teaches are rejected at load, so the
 * bundled atlas and these files never compete over a process.</p>
 */
public final class LessonMappings extends SimpleJsonResourceReloadListener {

    /**
     * Replaced whole on each reload with an immutable map.
     */
    private static Map<ResourceLocation, Lessons> mapped = Map.of();

    public LessonMappings() {
        // Each JSON file under this resource path arrives in the reload map keyed by its id.
        super(new Gson(), "immersive_smithing/lessons");
    }

    // ===== lookups ============================================================

    /**
     * Where a process goes, if anywhere.
     *
     * <p>The bundled atlas wins; mappings of its own processes are rejected at
     * load.</p>
     */
    @Nullable
    public static Lessons lessonFor(@Nullable ResourceLocation profile) {
        if (profile == null) {
            return null;
        }
        // The atlas is checked first, so this also answers for bundled processes, which never
        // appear in mapped.
        Lessons atlas = Lessons.forProfile(profile);
        return atlas != null ? atlas : mapped.get(profile);
    }

    /** True if the bundled atlas teaches this process, so a mapping cannot. */
    public static boolean inAtlas(@Nullable ResourceLocation profile) {
        return Lessons.forProfile(profile) != null;
    }

    /** The fallback for a process nothing maps and nothing bundled explains. */
    public static Lessons general() {
        return Lessons.ANVIL_BASICS;
    }

    // ===== reload =============================================================

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                           ProfilerFiller profiler) {
        // Built in a fresh map and swapped in at the end, so mappings from removed files drop out
        // on reload.
        Map<ResourceLocation, Lessons> next = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            try {
                JsonObject json = GsonHelper.m_13918_(file.getValue(), "lesson mapping");
                String id = GsonHelper.m_13906_(json, "lesson");
                Lessons lesson = Lessons.byId(id);
                // An unknown lesson skips the whole file.
                if (lesson == null) {
                    ImmersiveSmithing.LOGGER.warn(
                        "Lesson mapping {} names an unknown lesson {}; ignored", file.getKey(), id);
                    continue;
                }
                for (JsonElement element : GsonHelper.m_13933_(json, "profiles")) {
                    // A bad entry throws into the catch below. Profiles this file put earlier stay
                    // mapped, and later ones are lost.
                    ResourceLocation profile =
                        new ResourceLocation(GsonHelper.m_13805_(element, "profile"));
                    if (Lessons.forProfile(profile) != null) {
                        // The bundled atlas already teaches this process.
                        ImmersiveSmithing.LOGGER.warn(
                            "Lesson mapping {} maps the bundled process {}, which has its own lesson; ignored",
                            file.getKey(), profile);
                        continue;
                    }
                    // When two files map one process, whichever file is read later wins.
                    next.put(profile, lesson);
                }
            } catch (RuntimeException e) {
                // One unreadable file is logged and skipped, and the other files still load.
                ImmersiveSmithing.LOGGER.warn("Lesson mapping {} could not be read: {}",
                    file.getKey(), e.getMessage());
            }
        }
        mapped = Map.copyOf(next);
    }
}
