/*
 * Registers one block entity type for each of the four smithing stations on a single deferred
 * register. Each type is built from its block entity constructor and the matching block registry
 * object in ModItems. The block is only looked up when the supplier runs, so these types depend on
 * the ModItems blocks having been registered first, which Forge does by registering blocks before
 * block entity types. register must attach the deferred register to the mod bus before any of
 * these objects can be resolved.
 */
package com.selradex.immersivesmithing.registry;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** One block entity type per station, each valid for its own block only. */
public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ImmersiveSmithing.MODID);

    /**
     * get() is called inside the supplier and not at class load, because the block's registry
     * object stays empty until the block registry event has fired.
     */
    public static final RegistryObject<BlockEntityType<SmithsForgeBlockEntity>> SMITHS_FORGE =
            BLOCK_ENTITIES.register("smiths_forge", () -> BlockEntityType.Builder
                    .m_155273_(SmithsForgeBlockEntity::new, ModItems.SMITHS_FORGE_BLOCK.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SmithsAnvilBlockEntity>> SMITHS_ANVIL =
            BLOCK_ENTITIES.register("smiths_anvil", () -> BlockEntityType.Builder
                    .m_155273_(SmithsAnvilBlockEntity::new, ModItems.SMITHS_ANVIL_BLOCK.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SmithsTroughBlockEntity>> SMITHS_TROUGH =
            BLOCK_ENTITIES.register("smiths_trough", () -> BlockEntityType.Builder
                    .m_155273_(SmithsTroughBlockEntity::new, ModItems.SMITHS_TROUGH_BLOCK.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SmithsGrindstoneBlockEntity>> SMITHS_GRINDSTONE =
            BLOCK_ENTITIES.register("smiths_grindstone", () -> BlockEntityType.Builder
                    .m_155273_(SmithsGrindstoneBlockEntity::new, ModItems.SMITHS_GRINDSTONE_BLOCK.get()).m_58966_(null));

    /**
     * Call this once with the mod event bus; until that bus fires the block entity type
     * registration, none of the fields above hold a value.
     */
    public static void register(final IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }

    private ModBlockEntities() {
    }
}
