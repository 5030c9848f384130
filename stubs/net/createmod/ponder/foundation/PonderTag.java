// Stand-in for Ponder's PonderTag: a registered tag with its text, icon and components.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

public class PonderTag {
    private final ResourceLocation id;
    private final String title;
    private final String description;
    private final boolean inIndex;
    final List<ResourceLocation> components = new ArrayList<>();

    /**
     * icon, iconItem and mainItem are dropped here, unlike Ponder's PonderTag, which keeps an icon
     * and main item.
     */
    public PonderTag(ResourceLocation id, String title, String description, @Nullable ResourceLocation icon,
                     @Nullable Item iconItem, @Nullable Item mainItem, boolean inIndex) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.inIndex = inIndex;
    }

    public ResourceLocation getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isInIndex() {
        return inIndex;
    }

    @Override
    public String toString() {
        return "PonderTag[" + id + "]";
    }
}
