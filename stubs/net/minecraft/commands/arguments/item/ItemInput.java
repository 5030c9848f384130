// Stand-in for Minecraft 1.20.1's ItemInput: a parsed item (and optional tag) from a command.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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

    public boolean test(ItemStack stack) {
        return stack.m_150930_(item) && (tag == null || tag.equals(stack.m_41783_()));
    }

    public ItemStack m_120980_(int count, boolean allowOversizedStacks) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) {
            stack.m_41751_(tag.m_6426_());
        }
        if (!allowOversizedStacks && count > stack.m_41741_()) {
            throw new CommandSyntaxException(Component.translatableWithFallback("arguments.item.overstacked",
                    "Maximum stack size for %s is %s",
                    BuiltInRegistries.f_257033_.m_7981_(item), stack.m_41741_()));
        }
        return stack;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.f_257033_.m_7981_(item) + (tag == null ? "" : tag.toString());
    }
}
