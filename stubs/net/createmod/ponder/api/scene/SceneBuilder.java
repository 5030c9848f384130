// Stand-in for Ponder's SceneBuilder: records a storyboard's steps into its scene as descriptions
// and as instructions that act on the scene's level when the scene plays.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    private final PonderScene scene;
    private final WorldInstructions world = new WorldInstructions();
    private final OverlayInstructions overlay = new OverlayInstructions();
    private final SpecialInstructions special = new SpecialInstructions();
    private final EffectInstructions effects = new EffectInstructions();

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    public PonderScene getScene() {
        return scene;
    }

    public WorldInstructions world() {
        return world;
    }

    public OverlayInstructions overlay() {
        return overlay;
    }

    public SpecialInstructions special() {
        return special;
    }

    public EffectInstructions effects() {
        return effects;
    }

    /** Records a step and queues what it does when played. */
    private void step(String description, Consumer<PonderScene> action) {
        scene.recordStep(description);
        scene.addInstruction(PonderInstruction.simple(s -> {
            s.event(description);
            action.accept(s);
        }));
    }

    public void title(String sceneId, String title) {
        scene.setTitle(sceneId, title);
        scene.recordStep("title " + sceneId + " \"" + title + "\"");
    }

    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.configureBasePlate(xOffset, zOffset, basePlateSize);
        scene.recordStep("basePlate " + xOffset + "," + zOffset + " size " + basePlateSize);
    }

    public void scaleSceneView(float factor) {
        scene.setScaleFactor(factor);
        scene.recordStep("scale " + factor);
    }

    public void showBasePlate() {
        // Playing this only logs the event, while Ponder fades the base plate into view.
        step("showBasePlate", s -> { });
    }

    public void idle(int ticks) {
        scene.recordStep("idle " + ticks);
        scene.addInstruction(new TickingInstruction(true, ticks));
    }

    public void markAsFinished() {
        step("finished", PonderScene::markAsFinished);
    }

    public void rotateCameraY(float degrees) {
        step("rotateCameraY " + degrees, s -> s.rotateCamera(degrees));
    }

    public void addInstruction(PonderInstruction instruction) {
        scene.recordStep("instruction " + instruction.getClass().getSimpleName());
        scene.addInstruction(instruction);
    }

    public void addInstruction(Consumer<PonderScene> callback) {
        scene.recordStep("callback");
        scene.addInstruction(PonderInstruction.simple(callback));
    }

    public class WorldInstructions {
        public void showSection(Selection selection, Direction fadeInDirection) {
            // Nothing is shown when played, unlike Ponder, which fades the selected blocks in from
            // the given direction.
            step("showSection " + selection + " from " + fadeInDirection, s -> { });
        }

        public void destroyBlock(BlockPos pos) {
            step("destroyBlock " + pos, s -> s.getWorld().m_7471_(pos, false));
        }

        /** Changes the state at {@code pos}; an empty position is left alone. */
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            // spawnParticles is ignored, so no particles appear here, while Ponder makes block
            // particles when it is true.
            step("modifyBlock " + pos, s -> {
                PonderLevel level = s.getWorld();
                if (!level.m_46859_(pos)) {
                    level.m_7731_(pos, stateFunc.apply(level.m_8055_(pos)), 3);
                }
            });
        }

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> beType, Consumer<T> entityCallBack) {
            step("modifyBlockEntity " + pos + " " + beType.getSimpleName(), s -> {
                BlockEntity be = s.getWorld().m_7702_(pos);
                if (beType.isInstance(be)) {
                    entityCallBack.accept(beType.cast(be));
                }
            });
        }

        /** Saves each matching block entity in the selection, edits the tag and loads it back. */
        public void modifyBlockEntityNBT(Selection selection, Class<? extends BlockEntity> beType,
                                         Consumer<CompoundTag> consumer, boolean reDrawBlocks) {
            // reDrawBlocks is ignored here, while Ponder re-renders the affected blocks when it is
            // true.
            step("modifyBlockEntityNBT " + selection + " " + beType.getSimpleName(), s -> {
                for (BlockEntity be : List.copyOf(s.getWorld().blockEntities())) {
                    if (beType.isInstance(be) && selection.test(be.m_58899_())) {
                        CompoundTag tag = be.m_187480_();
                        consumer.accept(tag);
                        be.m_142466_(tag);
                    }
                }
            });
        }

        public ElementLink<PonderElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack) {
            // The link is never tied to the spawned entity, so it resolves to nothing, unlike
            // Ponder, whose link refers to the created entity element.
            ElementLink<PonderElement> link = new ElementLink<>(PonderElement.class);
            step("createItemEntity " + location + " " + stack, s -> {
                ItemEntity entity = new ItemEntity(s.getWorld(), location.f_82479_, location.f_82480_,
                        location.f_82481_, stack.m_41777_());
                entity.m_20256_(motion);
                s.getWorld().m_7967_(entity);
            });
            return link;
        }
    }

    public class OverlayInstructions {
        public TextElementBuilder showText(int duration) {
            PonderScene.Text text = new PonderScene.Text(duration);
            scene.addText(text);
            step("showText " + duration, s -> s.event("text " + text));
            return new TextBuilder(text);
        }

        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            // Only logged; Ponder draws a coloured outline around the selection for the duration.
            step("showOutline " + color + " " + slot + " " + selection + " " + duration, s -> { });
        }

        public void chaseBoundingBoxOutline(PonderPalette color, Object slot, AABB boundingBox, int duration) {
            // Only logged; Ponder draws and moves an outline around the box.
            step("chaseBoundingBoxOutline " + color + " " + slot + " " + boundingBox + " " + duration, s -> { });
        }

        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            InputBuilder input = new InputBuilder();
            step("showControls " + sceneSpace + " " + direction + " " + duration, s -> s.event("controls " + input));
            return input;
        }
    }

    public class SpecialInstructions {
        public void movePointOfInterest(BlockPos location) {
            step("movePointOfInterest " + location, s -> s.setPointOfInterest(location));
        }
    }

    /** Makes particles at a point in a scene's level. */
    @FunctionalInterface
    public interface Emitter {
        void create(PonderLevel world, double x, double y, double z);
    }

    public class EffectInstructions {
        public void indicateSuccess(BlockPos pos) {
            // Only logged, while Ponder shows a success effect at the position.
            step("indicateSuccess " + pos, s -> { });
        }

        public Emitter simpleParticleEmitter(ParticleOptions data, Vec3 motion) {
            return (world, x, y, z) -> world.m_7106_(data, x, y, z, motion.f_82479_, motion.f_82480_, motion.f_82481_);
        }

        public void emitParticles(Vec3 location, Emitter emitter, float amountPerCycle, int cycles) {
            step("emitParticles " + location + " " + amountPerCycle + "x" + cycles, s -> {
                // All emitters run at once when the step plays, unlike Ponder, which spreads them
                // over the cycles as ticks; 0.3 per cycle for 5 cycles gives max(1, 0) × 5 = 5
                // calls.
                int count = Math.max(1, Math.round(amountPerCycle)) * Math.max(1, cycles);
                for (int i = 0; i < count; i++) {
                    emitter.create(s.getWorld(), location.f_82479_, location.f_82480_, location.f_82481_);
                }
            });
        }
    }

    private final class TextBuilder implements TextElementBuilder {
        private final PonderScene.Text text;

        TextBuilder(PonderScene.Text text) {
            this.text = text;
        }

        @Override
        public TextElementBuilder text(String defaultText) {
            text.langKey = scene.nextTextKey();
            text.defaultText = defaultText;
            return this;
        }

        @Override
        public TextElementBuilder text(String defaultText, Object... params) {
            text(defaultText);
            text.params = params.clone();
            return this;
        }

        @Override
        public TextElementBuilder sharedText(ResourceLocation key) {
            text.sharedKey = key;
            return this;
        }

        @Override
        public TextElementBuilder colored(PonderPalette color) {
            text.colour = color;
            return this;
        }

        @Override
        public TextElementBuilder pointAt(Vec3 vec) {
            text.pointAt = vec;
            return this;
        }

        @Override
        public TextElementBuilder independent(int y) {
            text.independentY = y;
            return this;
        }

        @Override
        public TextElementBuilder placeNearTarget() {
            text.nearTarget = true;
            return this;
        }

        @Override
        public TextElementBuilder attachKeyFrame() {
            text.keyFrame = true;
            scene.addKeyFrame();
            return this;
        }
    }

    private static final class InputBuilder implements InputElementBuilder {
        private final List<String> parts = new ArrayList<>();

        private InputElementBuilder add(String part) {
            parts.add(part);
            return this;
        }

        @Override
        public InputElementBuilder leftClick() {
            return add("leftClick");
        }

        @Override
        public InputElementBuilder withItem(ItemStack stack) {
            return add("withItem " + stack);
        }

        @Override
        public String toString() {
            return String.join(" ", parts);
        }
    }
}
