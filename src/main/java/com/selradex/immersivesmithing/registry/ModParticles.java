/*
 * Registers the mod's single spark particle type on its own deferred register; SPARK can only be
 * resolved after register has attached the register to the mod bus and the particle type event has
 * fired.
 */
package com.selradex.immersivesmithing.registry;

import com.selradex.immersivesmithing.ImmersiveSmithing;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The forge spark, shown by the client's station effects. */
public final class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, ImmersiveSmithing.MODID);

    public static final RegistryObject<SimpleParticleType> SPARK =
            PARTICLES.register("spark", () -> new SimpleParticleType(false));

    /**
     * Call this once only; a deferred register refuses to be attached to a second bus.
     */
    public static void register(final IEventBus modBus) {
        PARTICLES.register(modBus);
    }

    private ModParticles() {
    }
}
