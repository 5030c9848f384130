// Stand-in for Minecraft 1.20.1's ServerAdvancementManager: the advancements read from data/<ns>/advancements,
// each with the names of its criteria.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import org.jetbrains.annotations.Nullable;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        super(new Gson(), "advancements");
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Advancement> out = new HashMap<>();
        files.forEach((id, json) -> {
            List<String> criteria = new ArrayList<>();
            JsonObject object = json.getAsJsonObject();
            // A file without criteria still yields an advancement with none here; the game rejects
            // such a file and logs a parsing error.
            if (object.has("criteria")) {
                criteria.addAll(object.getAsJsonObject("criteria").keySet());
            }
            out.put(id, new Advancement(id, criteria));
        });
        advancements = out;
    }

    /** getAdvancement */
    @Nullable
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}
