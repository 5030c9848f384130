/*
 * Builds the client config spec once, in the static initializer, from five sections, and exposes
 * each setting as a public constant. Reads go through get, which falls back to the declared
 * default while the spec is not loaded, so early lookups are answered and not left to fail.
 * scaleParticles and the two reduced-motion helpers combine settings into derived answers.
 */
package com.selradex.immersivesmithing.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Per-player presentation and accessibility settings, in {@code immersive_smithing-client.toml}.
 * Nothing here touches client classes, so common code (a block's particles) may read it on a
 * server too, where it answers with the defaults or the local file.
 */
public final class ClientConfig {

    /** How a station is worked. Cycled in declaration order by the camera key. */
    public enum CameraMode {
        /** The camera flies to the station's work view. */
        FOCUSED,
        /** The station is worked from the ordinary first-person view. */
        WORLD
    }

    /** The side the work view camera and its HUD sit on. */
    public enum Side { LEFT, RIGHT }

    /** Camera sweeps in the Ponder lessons. */
    public enum TutorialMotion { REDUCED, FULL }

    /** The player's work animations. */
    public enum WorkAnimations { DISABLED, REDUCED, FULL }

    /**
     * The built spec. Its loaded state decides whether get returns live values or defaults.
     */
    public static final ForgeConfigSpec SPEC;

    // accessibility
    public static final ForgeConfigSpec.BooleanValue REDUCED_MOTION;
    public static final ForgeConfigSpec.BooleanValue REDUCED_FLASHES;
    public static final ForgeConfigSpec.DoubleValue PARTICLE_DENSITY;
    public static final ForgeConfigSpec.BooleanValue COLORBLIND_SAFE_TARGETS;
    public static final ForgeConfigSpec.BooleanValue HIGH_CONTRAST_MINIGAMES;
    public static final ForgeConfigSpec.BooleanValue LARGE_MINIGAME_TARGETS;
    public static final ForgeConfigSpec.BooleanValue HOLD_TO_ACT;
    public static final ForgeConfigSpec.BooleanValue EXPANDED_STATUS;

    // work view
    public static final ForgeConfigSpec.EnumValue<CameraMode> CAMERA_MODE;
    public static final ForgeConfigSpec.EnumValue<Side> CAMERA_SIDE;
    public static final ForgeConfigSpec.DoubleValue CAMERA_FOV;
    public static final ForgeConfigSpec.DoubleValue CAMERA_TRANSITION_SPEED;
    public static final ForgeConfigSpec.BooleanValue SHOW_WORK_GUIDES;
    public static final ForgeConfigSpec.EnumValue<WorkAnimations> WORK_ANIMATIONS;
    public static final ForgeConfigSpec.EnumValue<TutorialMotion> TUTORIAL_MOTION;

    // sound
    public static final ForgeConfigSpec.BooleanValue TIMING_CUE_SOUNDS;
    public static final ForgeConfigSpec.DoubleValue SOUND_CUE_VOLUME;
    public static final ForgeConfigSpec.DoubleValue EFFECT_SOUND_VOLUME;

    // notices
    public static final ForgeConfigSpec.BooleanValue STATION_NOTICES;
    public static final ForgeConfigSpec.IntValue NOTICE_SECONDS;

    // pattern book (written by the screen)
    public static final ForgeConfigSpec.ConfigValue<String> LAST_PATTERN;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FAVORITE_PATTERNS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push opens a TOML table that the matching pop closes. Settings defined in between
        // are keyed inside it, for example accessibility.reducedMotion.
        b.comment("Accessibility").push("accessibility");
        REDUCED_MOTION = b.comment("Calmer station and camera motion")
                .define("reducedMotion", false);
        REDUCED_FLASHES = b.comment("Soften sparks and flashes")
                .define("reducedFlashes", false);
        // The spec enforces the 0..1 range, and scaleParticles multiplies requests by this value.
        PARTICLE_DENSITY = b.comment("Share of the mod's particles that are spawned (0 = none, 1 = all)")
                .defineInRange("particleDensity", 1.0, 0.0, 1.0);
        COLORBLIND_SAFE_TARGETS = b.comment("Colorblind-safe heat and target colors")
                .define("colorblindSafeTargets", false);
        HIGH_CONTRAST_MINIGAMES = b.define("highContrastMinigames", false);
        LARGE_MINIGAME_TARGETS = b.define("largeMinigameTargets", false);
        HOLD_TO_ACT = b.comment("Held actions last while the action key is held")
                .define("holdToAct", true);
        EXPANDED_STATUS = b.comment("Show numbers in the work status panel")
                .define("expandedStatus", false);
        b.pop();

        b.comment("Work view").push("camera");
        CAMERA_MODE = b.comment("FOCUSED flies the camera to the station; WORLD works it from the normal view")
                .defineEnum("mode", CameraMode.FOCUSED);
        CAMERA_SIDE = b.comment("Side the camera and status panel sit on")
                .defineEnum("side", Side.RIGHT);
        CAMERA_FOV = b.comment("Field of view in the work view, in degrees")
                .defineInRange("fov", 70.0, 30.0, 110.0);
        CAMERA_TRANSITION_SPEED = b.comment("Speed of the camera flight (1 = normal)")
                .defineInRange("transitionSpeed", 1.0, 0.25, 4.0);
        SHOW_WORK_GUIDES = b.comment("Draw guides on the anvil while working")
                .define("showWorkGuides", true);
        WORK_ANIMATIONS = b.defineEnum("workAnimations", WorkAnimations.FULL);
        TUTORIAL_MOTION = b.comment("Camera motion in the Ponder lessons")
                .defineEnum("tutorialMotion", TutorialMotion.FULL);
        b.pop();

        b.comment("Sound").push("sound");
        TIMING_CUE_SOUNDS = b.comment("Play a cue at the right moment in timing minigames")
                .define("timingCues", true);
        SOUND_CUE_VOLUME = b.defineInRange("cueVolume", 1.0, 0.0, 1.0);
        EFFECT_SOUND_VOLUME = b.comment("Volume of station effect sounds")
                .defineInRange("effectVolume", 1.0, 0.0, 1.0);
        b.pop();

        b.comment("Station notices").push("notices");
        STATION_NOTICES = b.comment("Show station messages as notices (off: in the action bar)")
                .define("enabled", true);
        NOTICE_SECONDS = b.comment("Seconds a notice stays on screen")
                .defineInRange("seconds", 5, 1, 60);
        b.pop();

        b.comment("Pattern book memory").push("patternBook");
        LAST_PATTERN = b.define("lastPattern", "");
        // The validator accepts only String entries.
        FAVORITE_PATTERNS = b.defineList("favorites", List.of(), o -> o instanceof String);
        b.pop();

        // Built after every define, so all the constants above belong to this one spec.
        SPEC = b.build();
    }

    private ClientConfig() {}

    /** The live value, or the default while the client config is not loaded. */
    public static <T> T get(ForgeConfigSpec.ConfigValue<T> value) {
        // Checked on every call, so the same constant yields defaults before the file loads and
        // live values afterwards.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /** A double setting as a primitive, so callers may narrow it with a plain cast. */
    public static double get(ForgeConfigSpec.DoubleValue value) {
        // The cast selects the generic overload, so this calls the get above and not itself; the
        // Double result then unboxes to a double.
        return get((ForgeConfigSpec.ConfigValue<Double>) value);
    }

    /** How many of {@code requested} particles to spawn at the configured density (0..requested). */
    public static int scaleParticles(int requested) {
        // Zero and negative requests return 0 before any multiplication.
        if (requested <= 0) {
            return 0;
        }
        // Rounded to the nearest whole particle. For example, 7 requested at density 0.5 gives
        // round(3.5) = 4, and at 0.1 gives round(0.7) = 1. The clamp keeps the result within
        // 0..requested whatever the density.
        long scaled = Math.round(requested * get(PARTICLE_DENSITY));
        return (int) Math.max(0, Math.min(requested, scaled));
    }

    /** Stations (rigs, tools, renderers) move less. */
    public static boolean reducedStationMotion() {
        return get(REDUCED_MOTION);
    }

    /** Work animations play their reduced form. */
    public static boolean reducedWorkAnimations() {
        // Reduced motion forces reduced animations as well. WORK_ANIMATIONS at REDUCED affects
        // only the animations, and both FULL and DISABLED return false here.
        return get(REDUCED_MOTION) || get(WORK_ANIMATIONS) == WorkAnimations.REDUCED;
    }
}
