// Stand-in for Ponder's PonderIndex: keeps the plugins, runs their registration (tags, scenes, shared
// text, index exclusions) on first use or on registerAll(), and answers scene, tag and lang queries.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.registration.IndexExclusionHelper;
import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.MultiTagBuilder;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.TagBuilder;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

public final class PonderIndex {
    /** One storyboard filed under one component. */
    public record StoryBoardEntry(String namespace, ResourceLocation component, ResourceLocation schematic,
                                  PonderStoryBoard board, List<ResourceLocation> tags) {}

    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, List<StoryBoardEntry>> STORY_BOARDS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, PonderTag> TAGS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAG_COMPONENTS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, String> SHARED_TEXT = new LinkedHashMap<>();
    private static final Set<Item> EXCLUDED = new LinkedHashSet<>();
    private static boolean registered;

    private static final SceneAccess SCENES = new SceneAccess();
    private static final TagAccess TAG_ACCESS = new TagAccess();
    private static final LangAccess LANG = new LangAccess();

    private PonderIndex() {
    }

    public static synchronized void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
        registered = false;
    }

    public static synchronized List<PonderPlugin> getPlugins() {
        return List.copyOf(PLUGINS);
    }

    /** Forgets every registration and asks each plugin again. */
    public static synchronized void registerAll() {
        STORY_BOARDS.clear();
        TAGS.clear();
        TAG_COMPONENTS.clear();
        SHARED_TEXT.clear();
        EXCLUDED.clear();
        registered = true;
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerTags(new Tags());
        }
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new Scenes(plugin.getModId()));
        }
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerSharedText((key, en) -> SHARED_TEXT.put(new ResourceLocation(plugin.getModId(), key), en));
        }
        for (PonderPlugin plugin : PLUGINS) {
            plugin.indexExclusions(new IndexExclusionHelper() {
                @Override
                public IndexExclusionHelper exclude(Item item) {
                    EXCLUDED.add(item);
                    return this;
                }
            });
        }
        TAG_COMPONENTS.forEach((tag, components) -> {
            PonderTag registeredTag = TAGS.get(tag);
            if (registeredTag != null) {
                registeredTag.components.clear();
                registeredTag.components.addAll(components);
            }
        });
    }

    private static synchronized void ensureRegistered() {
        if (!registered) {
            registerAll();
        }
    }

    static void levelRestored(PonderLevel level) {
        for (PonderPlugin plugin : getPlugins()) {
            plugin.onPonderLevelRestore(level);
        }
    }

    public static SceneAccess getSceneAccess() {
        ensureRegistered();
        return SCENES;
    }

    public static TagAccess getTagAccess() {
        ensureRegistered();
        return TAG_ACCESS;
    }

    public static LangAccess getLangAccess() {
        ensureRegistered();
        return LANG;
    }

    // ---- access ----

    public static final class SceneAccess {
        public boolean doScenesExistForId(ResourceLocation id) {
            List<StoryBoardEntry> entries = STORY_BOARDS.get(id);
            return entries != null && !entries.isEmpty();
        }

        /** Compiles every storyboard filed under {@code id}, in registration order. */
        public List<PonderScene> compile(ResourceLocation id) {
            List<PonderScene> scenes = new ArrayList<>();
            for (StoryBoardEntry entry : STORY_BOARDS.getOrDefault(id, List.of())) {
                scenes.add(compile(entry));
            }
            return scenes;
        }

        /** Runs the storyboard into a new scene and resets the scene, ready to tick. */
        public PonderScene compile(StoryBoardEntry entry) {
            PonderScene scene = new PonderScene(entry.namespace(), entry.schematic());
            entry.board().program(new SceneBuilder(scene), new SceneBuildingUtil());
            scene.reset();
            return scene;
        }
    }

    public static final class TagAccess {
        @Nullable
        public PonderTag getRegisteredTag(ResourceLocation id) {
            return TAGS.get(id);
        }

        public List<PonderTag> getListedTags() {
            return TAGS.values().stream().filter(PonderTag::isInIndex).toList();
        }
    }

    public static final class LangAccess {
        /**
         * Hands over every lang entry of {@code namespace}: tag titles and descriptions
         * ("ns.ponder.tag.path" and ".description"), shared text ("ns.ponder.shared.key") and, by
         * compiling each storyboard, every scene's header and numbered texts.
         */
        public void provideLang(String namespace, BiConsumer<String, String> consumer) {
            Map<String, String> out = new LinkedHashMap<>();
            for (PonderTag tag : TAGS.values()) {
                if (tag.getId().m_135827_().equals(namespace)) {
                    String key = namespace + ".ponder.tag." + tag.getId().m_135815_().replace('/', '.');
                    out.put(key, tag.getTitle());
                    out.put(key + ".description", tag.getDescription());
                }
            }
            SHARED_TEXT.forEach((key, en) -> {
                if (key.m_135827_().equals(namespace)) {
                    out.put(namespace + ".ponder.shared." + key.m_135815_(), en);
                }
            });
            for (List<StoryBoardEntry> entries : STORY_BOARDS.values()) {
                for (StoryBoardEntry entry : entries) {
                    if (entry.namespace().equals(namespace)) {
                        out.putAll(SCENES.compile(entry).langEntries());
                    }
                }
            }
            out.forEach(consumer);
        }
    }

    // ---- registration helpers ----

    private static final class Scenes implements PonderSceneRegistrationHelper<ResourceLocation> {
        private final String namespace;

        Scenes(String namespace) {
            this.namespace = namespace;
        }

        @Override
        public void addStoryBoard(ResourceLocation component, ResourceLocation schematicLocation,
                                  PonderStoryBoard storyBoard, ResourceLocation... tags) {
            STORY_BOARDS.computeIfAbsent(component, c -> new ArrayList<>())
                    .add(new StoryBoardEntry(namespace, component, schematicLocation, storyBoard, List.of(tags)));
            for (ResourceLocation tag : tags) {
                TAG_COMPONENTS.computeIfAbsent(tag, t -> new LinkedHashSet<>()).add(component);
            }
        }

        @Override
        public MultiSceneBuilder forComponents(Iterable<? extends ResourceLocation> components) {
            List<ResourceLocation> list = new ArrayList<>();
            components.forEach(list::add);
            return new MultiSceneBuilder() {
                @Override
                public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard,
                                                       ResourceLocation... tags) {
                    return addStoryBoard(new ResourceLocation(namespace, schematicPath), storyBoard, tags);
                }

                @Override
                public MultiSceneBuilder addStoryBoard(ResourceLocation schematicLocation, PonderStoryBoard storyBoard,
                                                       ResourceLocation... tags) {
                    for (ResourceLocation component : list) {
                        Scenes.this.addStoryBoard(component, schematicLocation, storyBoard, tags);
                    }
                    return this;
                }
            };
        }
    }

    private static final class Tags implements PonderTagRegistrationHelper<ResourceLocation> {
        @Override
        public TagBuilder registerTag(ResourceLocation location) {
            return new Builder(location);
        }

        @Override
        public void addTagToComponent(ResourceLocation component, ResourceLocation tag) {
            TAG_COMPONENTS.computeIfAbsent(tag, t -> new LinkedHashSet<>()).add(component);
        }

        @Override
        public MultiTagBuilder.Tag<ResourceLocation> addToTag(ResourceLocation tag) {
            return new MultiTagBuilder.Tag<>() {
                @Override
                public MultiTagBuilder.Tag<ResourceLocation> add(ResourceLocation component) {
                    addTagToComponent(component, tag);
                    return this;
                }
            };
        }
    }

    private static final class Builder implements TagBuilder {
        private final ResourceLocation id;
        private String title = "";
        private String description = "";
        private boolean inIndex;
        @Nullable private ResourceLocation icon;
        @Nullable private Item iconItem;
        @Nullable private Item mainItem;

        Builder(ResourceLocation id) {
            this.id = id;
        }

        @Override
        public TagBuilder title(String title) {
            this.title = title;
            return this;
        }

        @Override
        public TagBuilder description(String description) {
            this.description = description;
            return this;
        }

        @Override
        public TagBuilder addToIndex() {
            this.inIndex = true;
            return this;
        }

        @Override
        public TagBuilder item(Item item, boolean useAsIcon, boolean useAsMainItem) {
            if (useAsIcon) {
                this.iconItem = item;
            }
            if (useAsMainItem) {
                this.mainItem = item;
            }
            return this;
        }

        @Override
        public PonderTag register() {
            PonderTag tag = new PonderTag(id, title, description, icon, iconItem, mainItem, inIndex);
            TAGS.put(id, tag);
            return tag;
        }
    }
}
