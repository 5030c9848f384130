package com.selradex.immersivesmithing.client.compat.ponder;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.guide.GuideNavigator;
import com.selradex.immersivesmithing.client.presentation.PresentationClock;
import com.selradex.immersivesmithing.guide.Lessons;

import net.createmod.ponder.foundation.PonderIndex;

/**
 * Wires the tutorial channel into Ponder: the scene plugin, the navigation
 * between the player's book and Ponder, the actor reload, and the tutorial
 * clock.
 */
public final class SmithingPonder {
    /**
     * One instance serves both as the guide's launcher and for watching().
     */
    private static final PonderNavigation NAVIGATION = new PonderNavigation();

    public static void init() {
        // Scenes are registered before the guide is allowed to launch them.
        PonderIndex.addPlugin(new SmithingPonderPlugin());
        GuideNavigator.setLauncher(NAVIGATION);

        // Lets the presentation clock read the time of Ponder scenes.
        PresentationClock.registerTutorialTime(SmithingPonder::sceneTime);
    }

    /** The scene time plus partial ticks in a Ponder level; empty in any other level. */
    static java.util.OptionalDouble sceneTime(net.minecraft.world.level.Level level) {
        // Partial ticks make the clock advance smoothly between scene ticks.
        if (level instanceof net.createmod.ponder.api.level.PonderLevel pl && pl.scene != null) {
            return java.util.OptionalDouble.of(
                    pl.scene.getCurrentTime() + net.createmod.ponder.foundation.ui.PonderUI.getPartialTicks());
        }
        return java.util.OptionalDouble.empty();
    }

    /** Rebuilds anything tied to the resources that were just loaded. */
    public static void reload() {
        TutorialActorElement.reload();
    }

    /**
     * Compiles every lesson and reports the ones that cannot be shown: a lesson
     * whose scene is missing under its component, or whose compilation throws.
     */
    public static java.util.List<String> compileAll() {
        java.util.List<String> problems = new java.util.ArrayList<>();
        // Every lesson is tried even after one fails, so one call lists every problem.
        for (Lessons lesson : Lessons.values()) {
            try {
                java.util.List<net.createmod.ponder.foundation.PonderScene> compiled =
                        PonderIndex.getSceneAccess().compile(SmithingPonderPlugin.primary(lesson));
                // The primary item may compile several scenes; the lesson passes only if its own
                // scene id is among them.
                boolean found = compiled.stream().anyMatch(s -> s.getId().equals(lesson.sceneId()));
                if (!found) {
                    problems.add(lesson.id() + ": no scene " + lesson.sceneId()
                            + " under " + SmithingPonderPlugin.primary(lesson));
                }
            } catch (RuntimeException e) {
                ImmersiveSmithing.LOGGER.error("Tutorial {} could not be compiled", lesson.id(), e);
                problems.add(lesson.id() + ": " + e);
            }
        }
        // An empty list means every lesson compiled and has its scene.
        return problems;
    }

    /** Hands Ponder's lang entries for this mod to the given consumer. */
    public static void exportLang(java.util.function.BiConsumer<String, String> out) {
        PonderIndex.getLangAccess().provideLang("immersive_smithing", out);
    }

    /** The number of invalid beats counted by the tutorial examples. */
    public static int invalidBeats() {
        return TutorialExamples.invalidBeats();
    }

    /** Whether a tutorial is being opened or watched. */
    public static boolean watching() {
        return NAVIGATION.watching();
    }

    private SmithingPonder() {}
}
