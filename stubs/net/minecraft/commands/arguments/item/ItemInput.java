// Stand-in for Minecraft 1.20.1's ItemInput: a parsed item (and optional tag) from a command.
package net.minecraft.commands.arguments.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import org.jetbrains.annotations.Nullable;

public class ItemInput {
    private final Item item;
    @Nullable
    private final CompoundTag tag;

    public ItemInput(Item item, @Nullable CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    public Item m_120979_() {
        return item;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.f_257033_.m_7981_(item) + (tag == null ? "" : tag.toString());
    }
}
