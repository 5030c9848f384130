package com.selradex.immersivesmithing.client.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.guide.GuideData;

import java.io.Reader;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Finds an entry's page by its anchor rather than by a fixed page number.
 *
 * <p>The entry is read from the client's loaded resources, in the player's
 * language or the fallback language, and the results are cached until
 * {@link #clear} is called.
 */
public final class GuideAnchors {
    /** The language tried after the player's own. */
    private static final String FALLBACK_LANGUAGE = "en_us";

    /** Anchor pages and entry existence, keyed by language and entry. */
    private static final Map<String, Integer> CACHE = new ConcurrentHashMap<>();

    /**
     * The page where {@code anchor} stands in {@code entry}. Zero when the anchor
     * or the entry is missing.
     */
    public static int page(ResourceLocation entry, @Nullable String anchor) {
        // A missing anchor, returned as -1, becomes 0, so callers open the entry's first page
        // instead.
        return Math.max(0, find(entry, anchor));
    }

    /**
     * The anchor's page, or -1 when it is not on any page of the entry. Without
     * an anchor, zero when the entry exists and -1 when it does not.
     */
    public static int find(ResourceLocation entry, @Nullable String anchor) {
        if (anchor == null || anchor.isEmpty()) {
            return exists(entry) ? 0 : -1;
        }
        // The language is part of the key, so switching language never reuses pages read in the
        // other one.
        String language = Minecraft.m_91087_().m_91102_().m_264236_();
        // Anchor keys look like "lang|entry#anchor". The '#' keeps them apart from the existence
        // keys in the same map. Misses (-1) are cached too, until clear.
        return CACHE.computeIfAbsent(language + "|" + entry + "#" + anchor,
                key -> lookup(entry, anchor, language));
    }

    /** Whether the entry file can be found and read. */
    public static boolean exists(ResourceLocation entry) {
        String language = Minecraft.m_91087_().m_91102_().m_264236_();
        // Existence is stored as 0 or -1 under "lang|entry", sharing the map with anchor pages.
        return CACHE.computeIfAbsent(language + "|" + entry, key -> pages(entry, language) != null ? 0 : -1)
                >= 0;
    }

    /** How many pages the installed entry lists, or zero when it cannot be read. */
    public static int pageCount(ResourceLocation entry) {
        // Not cached, so every call reads the entry file again.
        JsonArray pages = pages(entry, Minecraft.m_91087_().m_91102_().m_264236_());
        return pages == null ? 0 : pages.size();
    }

    /** Forget everything read so far; the next lookup reads the files afresh. */
    public static void clear() {
        CACHE.clear();
    }

    private static int lookup(ResourceLocation entry, String anchor, String language) {
        JsonArray pages = pages(entry, language);
        if (pages == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            JsonElement page = pages.get(i);
            // Pages that are not objects, or have no anchor, never match, because an empty anchor
            // never reaches here. If an anchor repeats, the first page wins. The result is the
            // zero-based index in "pages".
            if (page.isJsonObject()
                    && anchor.equals(GsonHelper.m_13851_(page.getAsJsonObject(), "anchor", ""))) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    private static JsonArray pages(ResourceLocation entry, String language) {
        // The player's language first, then the fallback.
        String[] languages = language.equals(FALLBACK_LANGUAGE)
                ? new String[]{FALLBACK_LANGUAGE}
                : new String[]{language, FALLBACK_LANGUAGE};

        for (String lang : languages) {
            // For entry ns:x in language de_de this is ns:patchouli_books/<book
            // path>/de_de/entries/x.json.
            ResourceLocation file = new ResourceLocation(entry.m_135827_(),
                    "patchouli_books/" + GuideData.BOOK.m_135815_() + "/" + lang
                            + "/entries/" + entry.m_135815_() + ".json");
            Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(file);
            if (resource.isEmpty()) {
                continue;
            }
            // A file that exists but fails to parse ends the search with null. The fallback
            // language is not tried. Only a missing file moves on to the next language.
            try (Reader reader = resource.get().m_215508_()) {
                JsonObject json = GsonHelper.m_13859_(reader);
                // An entry with no "pages" counts as existing, with zero pages.
                return GsonHelper.m_13832_(json, "pages", new JsonArray());
            } catch (Exception e) {
                ImmersiveSmithing.LOGGER.warn("Could not read Smithing Guide entry {}: {}", file, e.toString());
                return null;
            }
        }
        return null;
    }

    private GuideAnchors() {
    }
}
