// Stand-in for Minecraft 1.20.1's RenderType: a named render state, one instance per name and texture.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    /**
     * Each type keeps only its name here, cached so that equal names give one instance, while
     * Minecraft's types also carry vertex format and render state.
     */
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    static RenderType named(String name) {
        return TYPES.computeIfAbsent(name, RenderType::new);
    }

    private static RenderType textured(String name, ResourceLocation texture) {
        return named(name + "[" + texture + "]");
    }

    public static RenderType m_110446_(ResourceLocation texture) {
        return textured("entity_solid", texture);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110470_(ResourceLocation texture) {
        return textured("entity_translucent_cull", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return textured("entity_translucent", texture);
    }

    public static RenderType m_110481_() {
        return named("armor_glint");
    }

    public static RenderType m_110484_() {
        return named("armor_entity_glint");
    }

    public static RenderType m_110487_() {
        return named("glint_translucent");
    }

    public static RenderType m_110490_() {
        return named("glint");
    }

    public static RenderType m_110493_() {
        return named("glint_direct");
    }

    public static RenderType m_110496_() {
        return named("entity_glint");
    }

    public static RenderType m_110499_() {
        return named("entity_glint_direct");
    }

    @Override
    public String toString() {
        return name;
    }
}
