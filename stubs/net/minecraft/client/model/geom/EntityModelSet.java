// Stand-in for Minecraft 1.20.1's EntityModelSet: bakes a layer into a fresh part tree (no geometry here).
package net.minecraft.client.model.geom;

public class EntityModelSet {
    public ModelPart m_171103_(ModelLayerLocation layer) {
        // Always a new empty part here, while Minecraft's EntityModelSet bakes the registered
        // layer and throws for an unknown one.
        return new ModelPart();
    }
}
