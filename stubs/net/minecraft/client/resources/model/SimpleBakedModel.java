// Stand-in for Minecraft 1.20.1's SimpleBakedModel: fixed quads (unculled and per side), no overrides.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;
    private final boolean gui3d;

    public SimpleBakedModel(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled, boolean gui3d) {
        this.unculled = List.copyOf(unculled);
        this.culled = new EnumMap<>(Direction.class);
        culled.forEach((side, quads) -> this.culled.put(side, List.copyOf(quads)));
        this.gui3d = gui3d;
    }

    /** The model with no quads at all, drawn for anything that has no model. */
    public static SimpleBakedModel missing() {
        return new SimpleBakedModel(List.of(), Map.of(), false);
    }

    @Override
    public List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    @Override
    public boolean m_7539_() {
        return gui3d;
    }

    @Override
    public boolean m_7521_() {
        return false;
    }

    @Override
    public ItemOverrides m_7343_() {
        return ItemOverrides.f_111734_;
    }
}
