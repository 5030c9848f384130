// Stand-in for Ponder's PonderScene: a compiled scene — its recorded steps and texts, its schedule of
// instructions, its elements and its level — that can be reset and ticked. Structure files are not
// read: the level starts empty whether or not one exists.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PonderScene {
    /** One line of scene text as the storyboard described it. */
    public static final class Text {
        @Nullable public String langKey;
        @Nullable public String defaultText;
        public Object[] params = new Object[0];
        @Nullable public ResourceLocation sharedKey;
        public PonderPalette colour = PonderPalette.WHITE;
        @Nullable public Vec3 pointAt;
        public boolean nearTarget;
        public boolean keyFrame;
        @Nullable public Integer independentY;

        public Text(int duration) {
        }

        @Override
        public String toString() {
            return sharedKey != null ? "shared:" + sharedKey : langKey + "=" + defaultText;
        }
    }

    private final String namespace;
    private final boolean structureFound;
    private ResourceLocation id;
    private String title = "";
    private PonderLevel world;

    private final List<PonderInstruction> schedule = new ArrayList<>();
    private final List<PonderInstruction> active = new ArrayList<>();
    private final Set<PonderInstruction> started = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<UUID, PonderElement> linked = new HashMap<>();
    private final List<PonderElement> elements = new ArrayList<>();
    private final List<String> steps = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private int keyFrames;

    private int basePlateOffsetX;
    private int basePlateOffsetZ;
    private int basePlateSize;
    private float scaleFactor = 1;
    private float yRotation;
    @Nullable
    private Vec3 pointOfInterest;
    private boolean finished;
    private int currentTime;

    public PonderScene(String namespace, ResourceLocation schematic) {
        this.namespace = namespace;
        this.id = new ResourceLocation(namespace, schematic.m_135815_());
        String file = "assets/" + schematic.m_135827_() + "/ponder/" + schematic.m_135815_() + ".nbt";
        this.structureFound = PonderScene.class.getClassLoader().getResource(file) != null;
        this.world = new PonderLevel(this);
    }

    // ---- identity ----

    public ResourceLocation getId() {
        return id;
    }

    /** Sets the scene id (in the storyboard's namespace) and its title. */
    public void setTitle(String sceneId, String title) {
        this.id = new ResourceLocation(namespace, sceneId);
        this.title = title;
    }

    // ---- what the storyboard recorded ----

    public void recordStep(String step) {
        steps.add(step);
    }

    public void addText(Text text) {
        texts.add(text);
    }

    /** The next numbered lang key of this scene's text, e.g. "text_3". */
    public String nextTextKey() {
        int n = 0;
        for (Text t : texts) {
            if (t.langKey != null) {
                n++;
            }
        }
        return "text_" + (n + 1);
    }

    public void addKeyFrame() {
        keyFrames++;
    }

    public void addInstruction(PonderInstruction instruction) {
        schedule.add(instruction);
    }

    /** This scene's lang entries: the header and every numbered text, keyed "ns.ponder.scene.key". */
    public Map<String, String> langEntries() {
        Map<String, String> out = new LinkedHashMap<>();
        String prefix = id.m_135827_() + ".ponder." + id.m_135815_().replace('/', '.') + ".";
        out.put(prefix + "header", title);
        for (Text t : texts) {
            if (t.langKey != null && t.defaultText != null) {
                out.put(prefix + t.langKey, t.defaultText);
            }
        }
        return out;
    }

    // ---- layout ----

    public void configureBasePlate(int xOffset, int zOffset, int size) {
        basePlateOffsetX = xOffset;
        basePlateOffsetZ = zOffset;
        basePlateSize = size;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void rotateCamera(float degrees) {
        yRotation += degrees;
    }

    public void setPointOfInterest(Vec3 point) {
        this.pointOfInterest = point;
    }

    public void setPointOfInterest(BlockPos pos) {
        setPointOfInterest(new Vec3(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5));
    }

    // ---- elements ----

    public void linkElement(PonderElement element, ElementLink<?> link) {
        linked.put(link.getId(), element);
    }

    @Nullable
    public <T extends PonderElement> T resolve(ElementLink<T> link) {
        PonderElement element = linked.get(link.getId());
        return element == null ? null : link.cast(element);
    }

    public void addElement(PonderElement element) {
        if (!elements.contains(element)) {
            elements.add(element);
        }
    }

    // ---- playing ----

    public PonderLevel getWorld() {
        return world;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void event(String what) {
        events.add(currentTime + " " + what);
    }

    public void markAsFinished() {
        finished = true;
    }

    /** Back to the start: a fresh level (restored through the plugins), time 0, every instruction pending. */
    public void reset() {
        currentTime = 0;
        finished = false;
        yRotation = 0;
        pointOfInterest = null;
        events.clear();
        elements.clear();
        world = new PonderLevel(this);
        for (PonderElement element : linked.values()) {
            element.reset(this);
        }
        active.clear();
        active.addAll(schedule);
        started.clear();
        for (PonderInstruction instruction : schedule) {
            instruction.reset(this);
        }
        PonderIndex.levelRestored(world);
    }

    /**
     * One tick: runs pending instructions in order until one that blocks is still running, ticks the
     * elements and the level, then advances the time.
     */
    public void tick() {
        for (int i = 0; i < active.size(); ) {
            PonderInstruction instruction = active.get(i);
            if (started.add(instruction)) {
                instruction.onScheduled(this);
            }
            instruction.tick(this);
            if (instruction.isComplete()) {
                active.remove(i);
                continue;
            }
            if (instruction.isBlocking()) {
                break;
            }
            i++;
        }
        for (PonderElement element : List.copyOf(elements)) {
            element.tick(this);
        }
        world.tick();
        currentTime++;
    }

    @Override
    public String toString() {
        return "PonderScene[" + id + "]";
    }
}
