/*
 * Registers every sound event through the sound helper, one deferred register entry per field. The
 * helper uses a single name both as the registry key and as the location inside the event, so the
 * two can never disagree. The fields are created at class load, but they hold values only after
 * register attaches the deferred register to the mod bus and the sound event registry has fired.
 */
package com.selradex.immersivesmithing.registry;

import com.selradex.immersivesmithing.ImmersiveSmithing;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's sounds; each id is its field name in lower case (see sounds.json). */
public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, ImmersiveSmithing.MODID);

    /**
     * Every name must be distinct: a field reusing a name that is already registered would make
     * the deferred register throw when this class loads.
     */
    public static final RegistryObject<SoundEvent> ACTION_FAIL = sound("action_fail");
    public static final RegistryObject<SoundEvent> ANVIL_FINISH = sound("anvil_finish");
    public static final RegistryObject<SoundEvent> ANVIL_STRIKE = sound("anvil_strike");
    public static final RegistryObject<SoundEvent> ANVIL_STRIKE_COLD = sound("anvil_strike_cold");
    public static final RegistryObject<SoundEvent> ANVIL_STRIKE_HEAVY = sound("anvil_strike_heavy");
    public static final RegistryObject<SoundEvent> ANVIL_STRIKE_PERFECT = sound("anvil_strike_perfect");
    public static final RegistryObject<SoundEvent> BELLOWS = sound("bellows");
    public static final RegistryObject<SoundEvent> BILLET_TURN = sound("billet_turn");
    public static final RegistryObject<SoundEvent> FIT = sound("fit");
    public static final RegistryObject<SoundEvent> FLIP = sound("flip");
    public static final RegistryObject<SoundEvent> FORGE_CAST = sound("forge_cast");
    public static final RegistryObject<SoundEvent> FORGE_FIRE_LOOP = sound("forge_fire_loop");
    public static final RegistryObject<SoundEvent> GRINDSTONE_REFINE = sound("grindstone_refine");
    public static final RegistryObject<SoundEvent> GRIND_SCRAPE = sound("grind_scrape");
    public static final RegistryObject<SoundEvent> QUENCH_LOOP = sound("quench_loop");
    public static final RegistryObject<SoundEvent> STAMP = sound("stamp");
    public static final RegistryObject<SoundEvent> TIMING_CUE = sound("timing_cue");
    public static final RegistryObject<SoundEvent> TONGS_GRAB = sound("tongs_grab");
    public static final RegistryObject<SoundEvent> TROUGH_FILL = sound("trough_fill");
    public static final RegistryObject<SoundEvent> WORK_READY = sound("work_ready");

    /**
     * The name is passed through ImmersiveSmithing.id for the event and is also used as the
     * registry name, which keeps the sound's location and its registry key in step.
     */
    private static RegistryObject<SoundEvent> sound(final String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(ImmersiveSmithing.id(name)));
    }

    /**
     * Call this once during mod construction; a second bus is refused.
     */
    public static void register(final IEventBus modBus) {
        SOUNDS.register(modBus);
    }

    private ModSounds() {
    }
}
