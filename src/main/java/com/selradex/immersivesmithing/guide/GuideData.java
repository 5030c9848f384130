/*
 * Maps a chapter number to the Patchouli entry the book opens at: the chapter is clamped to the
 * Lessons.Topic values, then Lessons is scanned in declaration order for the first lesson of that
 * topic.
 */
package com.selradex.immersivesmithing.guide;

import com.selradex.immersivesmithing.ImmersiveSmithing;

import net.minecraft.resources.ResourceLocation;

/**
 * The Smithing Guide as a Patchouli book: its id, and the entry each chapter opens at. The chapters
 * are the lesson topics in order; each opens at the entry of the topic's first lesson.
 */
public final class GuideData {
    /** The book id; its path names the folder {@code patchouli_books/smithing_guide}. */
    public static final ResourceLocation BOOK = ImmersiveSmithing.id("smithing_guide");

    /** The entry of chapter {@code chapter} (1 = the first topic); a chapter past the last opens the last. */
    public static ResourceLocation entry(int chapter) {
        Lessons.Topic[] topics = Lessons.Topic.values();
        // With, say, four topics: chapter 2 gives index 1; chapter 9 gives min(4, 9) - 1 = 3, the
        // last; chapter 0 or below gives -1 or less, raised to 0, the first.
        Lessons.Topic topic = topics[Math.max(0, Math.min(topics.length, chapter) - 1)];
        for (Lessons lesson : Lessons.values()) {
            if (lesson.topic == topic) {
                return lesson.entryId();
            }
        }
        // Reached only when no lesson has the chosen topic.
        return Lessons.values()[0].entryId();
    }

    private GuideData() {
    }
}
