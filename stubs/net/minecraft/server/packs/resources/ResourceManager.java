// Stand-in for Minecraft 1.20.1's ResourceManager: finds and lists the files of the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The file {@code <root>/<ns>/<path>} of the last pack that has it. */
    Optional<Resource> m_213713_(ResourceLocation id);

    /** Every file under {@code <root>/<ns>/<path>/} (any namespace) whose full id passes the filter, by full id. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** As {@link #listResources}, with every pack's copy of each file, lowest pack first. */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);
}
