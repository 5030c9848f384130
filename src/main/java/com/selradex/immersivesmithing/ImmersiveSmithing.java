package com.selradex.immersivesmithing;

import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.config.ServerConfig;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start: Forge constructs it once and it registers every part on the mod bus and the game bus.
 */
@Mod(ImmersiveSmithing.MODID)
public final class ImmersiveSmithing {
    public static final String MODID = "immersive_smithing";
    public static final Logger LOGGER = LoggerFactory.getLogger("ImmersiveSmithing");

    public ImmersiveSmithing() {
        final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        final IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        LOGGER.info("{} starting", MODID);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
    }

    public static ResourceLocation id(final String path) {
        return new ResourceLocation(MODID, path);
    }
}
