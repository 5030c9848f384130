/*
 * Registers the smithing lessons with Ponder: topic tags in the index, one tag per lesson, and one
 * storyboard per lesson. Scene registration and lesson tags both turn a lesson's component into
 * item ids through components(); primary() takes the first of those ids to pick the lesson tag's
 * icon. The TOPICS rows and the Lessons.Topic constants must match by name, because registerTags
 * looks each row up with valueOf. Non-iron tools are hidden from the index, but their scenes stay
 * reachable from those items.
 */
package com.selradex.immersivesmithing.client.compat.ponder;

import com.selradex.immersivesmithing.client.presentation.StationVisuals;
import com.selradex.immersivesmithing.guide.Lessons;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.registration.IndexExclusionHelper;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.SharedTextRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Wires the lessons into Ponder. Each topic gets a tag in the index, each lesson gets its own
 * tag, and every scene is registered under the items of its lesson's component.
 */
final class SmithingPonderPlugin implements PonderPlugin {

    /** Topic tag id, title, and the one-line description the index shows. */
    private static final String[][] TOPICS = {
            {"first_workshop", "First Workshop", "The four stations, the tools and the route a piece takes"},
            {"forge", "Forge", "Fuel, metal, planning, heat and drawing the billet"},
            {"shaping", "Shaping", "Striking, turning, reheating, and every process in the Process Atlas"},
            {"quenching_and_fitting", "Quenching and Fitting", "The trough, the quench, and fitting components"},
            {"refinement", "Refinement", "Quality, the grindstone and the maker's mark"},
            {"recovery", "Recovery", "When something goes wrong: refusals, interruptions, recycling"}
    };

    @Override
    public String getModId() {
        return "immersive_smithing";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        for (Lessons lesson : Lessons.values()) {
            // Lessons with a profile are built by AtlasScenes; all others are built by
            // CatalogScenes.
            TutorialScene scene = lesson.profile != null
                    ? AtlasScenes.scene(lesson)
                    : CatalogScenes.scene(lesson);
            // The scene opens from every item id the component maps to. The two-entry array files
            // it under both the topic tag and the lesson's own tag.
            helper.forComponents(components(lesson.component))
                    .addStoryBoard(scene.layout().structure, scene.board(),
                            new ResourceLocation[]{lesson.topic.id(), lesson.tagId()});
        }
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        for (String[] topic : TOPICS) {
            // A row id maps to its enum constant by upper-casing it, so "quenching_and_fitting"
            // becomes QUENCHING_AND_FITTING. A row with no matching constant makes valueOf throw
            // IllegalArgumentException.
            Lessons.Topic t = Lessons.Topic.valueOf(topic[0].toUpperCase(Locale.ROOT));
            // Only the topic tags call addToIndex, so only they appear in the index.
            helper.registerTag(t.id())
                    .addToIndex()
                    .item(icon(t), true, false)
                    .title(topic[1])
                    .description(topic[2])
                    .register();
        }
        for (Lessons lesson : Lessons.values()) {
            // Lesson tags are kept out of the index and are reached through the guide. Their icon
            // is the first item of the lesson's component.
            helper.registerTag(lesson.tagId())
                    .item(item(primary(lesson)), true, false)
                    .title("Smithing lesson " + lesson.id())
                    .description("Opened from the Smithing Guide")
                    .register();
        }
        // These calls list items under each topic tag. The tools are listed at the iron tier only,
        // matching the index exclusions below.
        helper.addToTag(Lessons.Topic.FIRST_WORKSHOP.id())
                .add(id(ModItems.SMITHS_FORGE.get()))
                .add(id(ModItems.SMITHS_ANVIL.get()))
                .add(id(ModItems.SMITHS_TROUGH.get()))
                .add(id(ModItems.SMITHS_GRINDSTONE.get()))
                .add(id(ModItems.tongs(SmithingTier.IRON)))
                .add(id(ModItems.hammer(SmithingTier.IRON)));
        helper.addToTag(Lessons.Topic.FORGE.id())
                .add(id(ModItems.SMITHS_FORGE.get()))
                .add(id(ModItems.tongs(SmithingTier.IRON)));
        helper.addToTag(Lessons.Topic.SHAPING.id())
                .add(id(ModItems.SMITHS_ANVIL.get()))
                .add(id(ModItems.hammer(SmithingTier.IRON)))
                .add(id(ModItems.HOT_WORKPIECE.get()));
        helper.addToTag(Lessons.Topic.QUENCHING_AND_FITTING.id())
                .add(id(ModItems.SMITHS_TROUGH.get()))
                .add(id(ModItems.SMITHS_ANVIL.get()));
        helper.addToTag(Lessons.Topic.REFINEMENT.id())
                .add(id(ModItems.SMITHS_GRINDSTONE.get()))
                .add(id(ModItems.SMITHS_ANVIL.get()));
        helper.addToTag(Lessons.Topic.RECOVERY.id())
                .add(id(ModItems.tongs(SmithingTier.IRON)))
                .add(id(ModItems.SMITHS_FORGE.get()))
                .add(id(ModItems.SMITHS_ANVIL.get()));
    }

    @Override
    public void registerSharedText(SharedTextRegistrationHelper helper) {
        // Registers shared text under the key "example", which scenes can reuse instead of
        // repeating the caveat.
        helper.registerSharedText("example", "Example: the numbers the mod ships with. A pack"
                + " can change recipes, heat and costs; the Smithing Guide shows this server's.");
    }

    @Override
    public void indexExclusions(IndexExclusionHelper helper) {
        for (SmithingTier tier : SmithingTier.values()) {
            // IRON is skipped so that exactly one tongs and one hammer stay in the index. The
            // other tiers are excluded but still open scenes through components().
            if (tier == SmithingTier.IRON) continue;
            helper.exclude(ModItems.tongs(tier));
            helper.exclude(ModItems.hammer(tier));
        }
    }

    @Override
    public void onPonderLevelRestore(PonderLevel level) {
        // Passes each level Ponder restores to StationVisuals.forget.
        StationVisuals.forget(level);
    }

    /**
     * The item ids a component's scenes open under. For the tools the iron tier leads, followed
     * by every other tier.
     */
    static List<ResourceLocation> components(Lessons.Component component) {
        List<ResourceLocation> out = new ArrayList<>();
        switch (component) {
            case FORGE -> out.add(id(ModItems.SMITHS_FORGE.get()));
            case ANVIL -> out.add(id(ModItems.SMITHS_ANVIL.get()));
            case TROUGH -> out.add(id(ModItems.SMITHS_TROUGH.get()));
            case GRINDSTONE -> out.add(id(ModItems.SMITHS_GRINDSTONE.get()));
            // For tool components the iron id is always index 0, so primary() resolves to the iron
            // tool. The remaining tiers follow in SmithingTier declaration order, with iron left
            // out.
            case TONGS -> {
                out.add(id(ModItems.tongs(SmithingTier.IRON)));
                for (SmithingTier tier : SmithingTier.values()) {
                    if (tier != SmithingTier.IRON) out.add(id(ModItems.tongs(tier)));
                }
            }
            case HAMMER -> {
                out.add(id(ModItems.hammer(SmithingTier.IRON)));
                for (SmithingTier tier : SmithingTier.values()) {
                    if (tier != SmithingTier.IRON) out.add(id(ModItems.hammer(tier)));
                }
            }
            case WORKPIECE -> out.add(id(ModItems.HOT_WORKPIECE.get()));
            case GUIDE -> out.add(id(ModItems.SMITHING_GUIDE.get()));
            // Any other component yields an empty list. Scenes for it are then registered under no
            // items.
            default -> {
            }
        }
        return out;
    }

    /** The first item id of the lesson's component. */
    static ResourceLocation primary(Lessons lesson) {
        // This needs a component that maps to at least one id; with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        return components(lesson.component).get(0);
    }

    /** A representative item for a topic tag in the index. */
    private static Item icon(Lessons.Topic topic) {
        // The switch has no default, so it must name every Topic constant to compile.
        return switch (topic) {
            case FIRST_WORKSHOP -> ModItems.SMITHING_GUIDE.get();
            case FORGE -> ModItems.SMITHS_FORGE.get();
            case SHAPING -> ModItems.hammer(SmithingTier.IRON);
            case QUENCHING_AND_FITTING -> ModItems.SMITHS_TROUGH.get();
            case REFINEMENT -> ModItems.SMITHS_GRINDSTONE.get();
            case RECOVERY -> ModItems.tongs(SmithingTier.IRON);
        };
    }

    static Item item(ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // A null registry result falls back to the Smithing Guide, so a tag icon always has an
        // item.
        return item != null ? item : ModItems.SMITHING_GUIDE.get();
    }

    private static ResourceLocation id(Item item) {
        // Resolves the item's registry name, the id Ponder keys components and tag entries on.
        return ForgeRegistries.ITEMS.getKey(item);
    }
}
