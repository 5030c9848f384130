/*
 * Reads and writes the maker and engraving kept in a stack's immersive_smithing tag. stamp writes
 * the maker, sign writes title and inscription together, and copy moves all three keys onto a
 * stack that has no maker yet. maker and signed answer questions about an existing stack, and
 * describe turns the stored values into tooltip lines. Every reader treats a missing tag as no
 * mark.
 */
package com.selradex.immersivesmithing.quality;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Who made a finished piece, and the title and inscription its maker engraved on it. Kept in
 * the stack's {@code immersive_smithing} tag: {@code Maker {Id, Name}}, {@code Title} and
 * {@code Inscription} (a list of lines).
 */
public final class MakersMark {

    /**
     * Keys inside the immersive_smithing compound; the same strings must be used by every reader
     * and writer here.
     */
    private static final String MAKER = "Maker";
    private static final String TITLE = "Title";
    private static final String INSCRIPTION = "Inscription";

    /** Marks the piece as made by this smith. */
    public static void stamp(ItemStack stack, ServerPlayer smith) {
        final CompoundTag maker = new CompoundTag();
        // Id holds the smith's UUID and Name the profile name at stamping time; a later rename
        // does not change the stored name.
        maker.m_128362_("Id", smith.m_20148_());
        maker.m_128359_("Name", smith.m_36316_().getName());
        stack.m_41698_("immersive_smithing").m_128365_(MAKER, maker);
    }

    @Nullable
    static UUID maker(ItemStack stack) {
        final CompoundTag tag = stack.m_41737_("immersive_smithing");
        // Null when the stack has no immersive_smithing tag or its Maker holds no Id.
        return tag != null && tag.m_128469_(MAKER).m_128403_("Id") ? tag.m_128469_(MAKER).m_128342_("Id") : null;
    }

    static boolean signed(ItemStack stack) {
        final CompoundTag tag = stack.m_41737_("immersive_smithing");
        // Either key counts; a stack with only a title is still signed.
        return tag != null && (tag.m_128441_(TITLE) || tag.m_128441_(INSCRIPTION));
    }

    /** Engraves the title and lines, replacing any earlier engraving. */
    static void sign(ItemStack stack, String title, List<String> lines) {
        final CompoundTag tag = stack.m_41698_("immersive_smithing");
        // Title and Inscription are always written together, so even an empty line list leaves an
        // Inscription entry and makes signed true.
        tag.m_128359_(TITLE, title);
        final ListTag inscription = new ListTag();
        for (String line : lines) {
            inscription.add(StringTag.m_129297_(line));
        }
        tag.m_128365_(INSCRIPTION, inscription);
    }

    /** Carries the mark and engraving onto a stack that has none. */
    static void copy(ItemStack from, ItemStack to) {
        final CompoundTag source = from.m_41737_("immersive_smithing");
        // Nothing is copied unless the source carries a Maker entry and the target has no maker
        // Id, so a target with its own maker keeps its own mark and engraving.
        if (source == null || !source.m_128441_(MAKER) || maker(to) != null) {
            return;
        }
        final CompoundTag target = to.m_41698_("immersive_smithing");
        // Only these three keys move; any other entries in the source tag stay behind.
        for (String key : List.of(MAKER, TITLE, INSCRIPTION)) {
            if (source.m_128441_(key)) {
                target.m_128365_(key, source.m_128423_(key).m_6426_());
            }
        }
    }

    /** Tooltip lines: the title, the inscription, then the maker. */
    static void describe(ItemStack stack, List<Component> lines) {
        final CompoundTag tag = stack.m_41737_("immersive_smithing");
        if (tag == null) {
            return;
        }
        // A title that reads as empty adds no line.
        if (!tag.m_128461_(TITLE).isEmpty()) {
            lines.add(Component.m_237113_(tag.m_128461_(TITLE)).m_130940_(ChatFormatting.GOLD).m_130940_(ChatFormatting.ITALIC));
        }
        // 8 = string tag type
        final ListTag inscription = tag.m_128437_(INSCRIPTION, 8);
        // Each inscription line becomes one gray italic line, in stored order.
        for (int i = 0; i < inscription.size(); i++) {
            lines.add(Component.m_237113_(inscription.m_128778_(i)).m_130940_(ChatFormatting.GRAY).m_130940_(ChatFormatting.ITALIC));
        }
        if (tag.m_128441_(MAKER)) {
            // The maker line comes last and shows the name stored at stamping.
            lines.add(Component.m_237110_("tooltip.immersive_smithing.maker", tag.m_128469_(MAKER).m_128461_("Name"))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    private MakersMark() {
    }
}
