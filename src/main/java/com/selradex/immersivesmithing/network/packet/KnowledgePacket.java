/*
 * Sends the client a snapshot of smithing knowledge tagged with a generation number. The snapshot
 * has profile tags, a map from one id to another for patterns, and per-material data: name, tint,
 * optional thermal tag, ignition need, optional fuel tag, melt multiplier, upgrade policy, source
 * items with unit values, and cast items. Encode truncates each list to its cap, while decode
 * throws on any count outside the caps, so counts written by encode always pass the decode check.
 * The decoded packet goes to ClientPacketHandler.knowledge on the client's work queue.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/** Bounded client projection of smithing profiles, patterns and materials. */
public record KnowledgePacket(int generation, List<CompoundTag> profiles,
        Map<ResourceLocation, ResourceLocation> patterns,
        List<Material> materials) {
    /**
     * Caps on each list: encode writes at most this many, and decode throws past it. MAX_SOURCES
     * bounds both a material's sources and its cast items.
     */
    public static final int MAX_PROFILES = 256;
    public static final int MAX_PATTERNS = 1024;
    public static final int MAX_MATERIALS = 256;
    public static final int MAX_SOURCES = 12;

    public record Source(ResourceLocation item, int units) {}
    public record Material(ResourceLocation family, Component name, int tint,
            @Nullable CompoundTag thermal, boolean requiresIgnition,
            @Nullable ResourceLocation fuelTag, float meltMultiplier,
            String upgradePolicy, List<Source> sources, List<ResourceLocation> castItems) {}

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(generation);
        // Profiles past the cap are dropped. With 300 profiles, the count written is 256 and only
        // the first 256 tags follow it.
        int count = Math.min(MAX_PROFILES, profiles.size());
        buf.m_130130_(count);
        for (int index = 0; index < count; index++) buf.m_130079_(profiles.get(index));
        count = Math.min(MAX_PATTERNS, patterns.size());
        buf.m_130130_(count);
        // The limit keeps the written count equal to the number of key/value pairs that follow.
        // Which entries survive truncation depends on the map's iteration order.
        patterns.entrySet().stream().limit(count).forEach(entry -> buf
                .m_130085_(entry.getKey())
                .m_130085_(entry.getValue()));
        count = Math.min(MAX_MATERIALS, materials.size());
        buf.m_130130_(count);
        for (int index = 0; index < count; index++) {
            Material material = materials.get(index);
            buf.m_130085_(material.family())
                    .m_130083_(material.name())
                    .writeInt(material.tint())
                    .writeBoolean(material.thermal() != null);
            if (material.thermal() != null) buf.m_130079_(material.thermal());
            buf.writeBoolean(material.requiresIgnition())
                    .writeBoolean(material.fuelTag() != null);
            if (material.fuelTag() != null) buf.m_130085_(material.fuelTag());
            buf.writeFloat(material.meltMultiplier());
            // The 32 here matches the 32 passed to the string read in decode.
            buf.m_130072_(material.upgradePolicy(), 32);
            int sources = Math.min(MAX_SOURCES, material.sources().size());
            buf.m_130130_(sources);
            for (int slot = 0; slot < sources; slot++) {
                buf.m_130085_(material.sources().get(slot).item())
                        .m_130130_(material.sources().get(slot).units());
            }
            int casts = Math.min(MAX_SOURCES, material.castItems().size());
            buf.m_130130_(casts);
            for (int slot = 0; slot < casts; slot++) {
                buf.m_130085_(material.castItems().get(slot));
            }
        }
    }

    public static KnowledgePacket decode(FriendlyByteBuf buf) {
        int generation = buf.m_130242_();
        int profileCount = bounded(buf.m_130242_(), MAX_PROFILES);
        List<CompoundTag> profiles = new ArrayList<>(profileCount);
        for (int index = 0; index < profileCount; index++) {
            CompoundTag tag = buf.m_130260_();
            // A null tag is skipped, so the profiles list can end up shorter than profileCount.
            if (tag != null) profiles.add(tag);
        }
        int patternCount = bounded(buf.m_130242_(), MAX_PATTERNS);
        Map<ResourceLocation, ResourceLocation> patterns = new LinkedHashMap<>();
        // Key and value are read in argument order, and a repeated key overwrites its earlier
        // value. Map.copyOf at the end does not keep the insertion order that LinkedHashMap keeps
        // here.
        for (int index = 0; index < patternCount; index++) patterns.put(
                buf.m_130281_(), buf.m_130281_());
        int materialCount = bounded(buf.m_130242_(), MAX_MATERIALS);
        List<Material> materials = new ArrayList<>(materialCount);
        for (int index = 0; index < materialCount; index++) {
            ResourceLocation family = buf.m_130281_();
            Component name = buf.m_130238_();
            int tint = buf.readInt();
            CompoundTag thermal = buf.readBoolean() ? buf.m_130260_() : null;
            boolean ignition = buf.readBoolean();
            ResourceLocation fuel = buf.readBoolean()
                    ? buf.m_130281_() : null;
            float melt = buf.readFloat();
            String policy = buf.m_130136_(32);
            int sourceCount = bounded(buf.m_130242_(), MAX_SOURCES);
            List<Source> sources = new ArrayList<>(sourceCount);
            for (int slot = 0; slot < sourceCount; slot++) sources.add(new Source(
                    buf.m_130281_(), buf.m_130242_()));
            int castCount = bounded(buf.m_130242_(), MAX_SOURCES);
            List<ResourceLocation> casts = new ArrayList<>(castCount);
            for (int slot = 0; slot < castCount; slot++) {
                casts.add(buf.m_130281_());
            }
            materials.add(new Material(family, name, tint, thermal, ignition, fuel,
                    Float.isFinite(melt) ? melt : 1.0F, policy,
                    List.copyOf(sources), List.copyOf(casts)));
        }
        return new KnowledgePacket(generation, List.copyOf(profiles), Map.copyOf(patterns), List.copyOf(materials));
    }

    /**
     * Rejects negative or oversized counts before any list is allocated. For example, a profile
     * count of 257 throws IllegalArgumentException naming 257 and 256, and no packet is built.
     */
    private static int bounded(int count, int maximum) {
        if (count < 0 || count > maximum) {
            throw new IllegalArgumentException("knowledge list of " + count + " exceeds " + maximum);
        }
        return count;
    }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The client call is queued onto the main thread, and the packet is marked handled in
        // every case.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.knowledge(this)));
        ctx.get().setPacketHandled(true);
    }
}
