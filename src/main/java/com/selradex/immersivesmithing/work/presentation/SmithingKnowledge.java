/*
 * Assembles one KnowledgePacket from process profiles, pattern mappings and material families,
 * sorted and capped, and caches it in a volatile field. The cached packet is sent to everyone on
 * rebuild, or to one player on demand. Each build takes the next number from a shared counter, so
 * a later packet carries a higher generation. sendTo builds the packet lazily when nothing is
 * cached, and onServerStopping clears the cache. Each material entry joins family data with its
 * thermal profile, deduplicated item sources and cast outputs.
 */
package com.selradex.immersivesmithing.work.presentation;

import com.selradex.immersivesmithing.material.CastOutputs;
import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.KnowledgePacket;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessProfiles;
import com.selradex.immersivesmithing.work.ProcessResolver;
import com.selradex.immersivesmithing.work.ThermalProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The smithing data clients need for presentation: process profiles, pattern mappings and
 * materials, built into one bounded {@link KnowledgePacket} and shared by every send.
 */
public final class SmithingKnowledge {
    /** Numbers each built packet. */
    private static final AtomicInteger GENERATION = new AtomicInteger();

    /** The packet last built, or null before the first build. */
    @Nullable
    private static volatile KnowledgePacket current;

    /** Rebuilds the packet and, if a server is running, sends it to everybody. */
    public static void rebuilt(@Nullable MinecraftServer server) {
        // The generation advances on every rebuild, even when no server is running.
        current = build(GENERATION.incrementAndGet());
        // With no server, the packet is only cached, and players receive it later through sendTo.
        if (server != null && current != null) {
            ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), current);
        }
    }

    /** Sends the packet to one player, building it on first need. */
    public static void sendTo(ServerPlayer player) {
        if (player instanceof FakePlayer || player.f_8906_ == null) return;
        // Reading the field into a local first means the null check and the send both use the same
        // packet, even if current changes meanwhile.
        KnowledgePacket packet = current;
        if (packet == null) packet = current = build(GENERATION.incrementAndGet());
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /** Drops the packet; the next server builds its own. */
    public static void onServerStopping() {
        // GENERATION is not reset here, so generation numbers keep rising across servers in the
        // same process.
        current = null;
    }

    @Nullable
    public static KnowledgePacket current() {
        return current;
    }

    /** Builds the packet in sorted order, capping each list. */
    public static KnowledgePacket build(int generation) {
        List<CompoundTag> profiles = new ArrayList<>();
        // Copying into a TreeMap sorts by key, so the order does not depend on the source map, and
        // the cap keeps the lowest keys.
        for (ProcessProfile profile : new TreeMap<>(ProcessProfiles.all()).values()) {
            // The cap is checked before each add, so the list never exceeds MAX_PROFILES.
            if (profiles.size() >= KnowledgePacket.MAX_PROFILES) break;
            profiles.add(profile.save());
        }

        Map<ResourceLocation, ResourceLocation> patterns = new LinkedHashMap<>();
        // Patterns are sorted and capped the same way, at MAX_PATTERNS.
        for (Map.Entry<ResourceLocation, ResourceLocation> entry
                : new TreeMap<>(ProcessProfiles.patternMap()).entrySet()) {
            if (patterns.size() >= KnowledgePacket.MAX_PATTERNS) break;
            patterns.put(entry.getKey(), entry.getValue());
        }

        // Thermal profiles by material id.
        Map<ResourceLocation, ThermalProfile> thermals = ProcessResolver.materialThermals();
        List<KnowledgePacket.Material> materials = new ArrayList<>();
        List<MaterialFamily> families = new ArrayList<>(SmithingData.current().materials().families());
        // Sorting by the id's string form gives the same material order on every build.
        families.sort(Comparator.comparing(family -> family.id().toString()));
        for (MaterialFamily family : families) {
            if (materials.size() >= KnowledgePacket.MAX_MATERIALS) break;
            // A family without a thermal profile is sent with a null thermal entry.
            ThermalProfile thermal = thermals.get(family.id());
            materials.add(new KnowledgePacket.Material(
                    family.id(), family.displayName(), family.tint(),
                    thermal != null ? thermal.save() : null,
                    family.requiresIgnition(),
                    family.requiredFuelTag() != null ? family.requiredFuelTag().f_203868_() : null,
                    family.meltMultiplier(),
                    family.upgradePolicy().id(),
                    sources(family),
                    cast(family.casting())));
        }

        return new KnowledgePacket(generation, List.copyOf(profiles), Map.copyOf(patterns), List.copyOf(materials));
    }

    /** Sources with distinct amounts first, then sources with items not yet listed, both in
     *  authored order and at most 12 in all. */
    private static List<KnowledgePacket.Source> sources(MaterialFamily family) {
        // For example, sources A(1), B(1) and C(9) come out as A, C, B: the first pass skips B
        // because amount 1 is already taken, and the second pass adds B because its item is not
        // yet listed.
        List<KnowledgePacket.Source> out = new ArrayList<>();
        Set<Integer> values = new LinkedHashSet<>();
        for (MaterialFamily.Source source : family.sources()) {
            // Both passes check the same shared cap before adding, so the total never exceeds
            // MAX_SOURCES; items with no registry id are skipped in both passes.
            if (out.size() >= KnowledgePacket.MAX_SOURCES) break;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(source.item());
            if (id != null && values.add(source.units()))
                out.add(new KnowledgePacket.Source(id, source.units()));
        }
        for (MaterialFamily.Source source : family.sources()) {
            if (out.size() >= KnowledgePacket.MAX_SOURCES) break;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(source.item());
            // This pass compares by item id only, so an item listed in the first pass is never
            // added again, whatever its amount.
            if (id != null && out.stream().noneMatch(s -> s.item().equals(id)))
                out.add(new KnowledgePacket.Source(id, source.units()));
        }
        return out;
    }

    private static List<ResourceLocation> cast(CastOutputs casting) {
        List<ResourceLocation> out = new ArrayList<>();
        for (CastOutputs.Output output : casting.offered(true)) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(output.item());
            // Output ids are deduplicated and capped at the same MAX_SOURCES limit; past the cap
            // the loop keeps running but adds nothing.
            if (id != null && !out.contains(id) && out.size() < KnowledgePacket.MAX_SOURCES)
                out.add(id);
        }
        return out;
    }

    private SmithingKnowledge() {}
}
