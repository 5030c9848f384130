/*
 * Registers the four station blocks and their block items, the two single-stack items, and one
 * hammer and one tongs for each SmithingTier, all under the mod id. Blocks and items sit on two
 * deferred registers, and register attaches both to the mod bus. Each block item's supplier reads
 * its block's registry object, so it relies on blocks being registered before items. The static
 * block fills two EnumMaps once at class load, which hammer and tongs then read, and station
 * supplies the block properties the four stations share.
 */
package com.selradex.immersivesmithing.registry;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.block.SmithsAnvilBlock;
import com.selradex.immersivesmithing.block.SmithsForgeBlock;
import com.selradex.immersivesmithing.block.SmithsGrindstoneBlock;
import com.selradex.immersivesmithing.block.SmithsTroughBlock;
import com.selradex.immersivesmithing.item.HotWorkpieceItem;
import com.selradex.immersivesmithing.item.SmithingGuideItem;
import com.selradex.immersivesmithing.item.SmithingHammerItem;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.item.SmithingTongsItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The four station blocks with their items, the hammer and tongs of every tier, the hot
 * workpiece and the guide. The blocks live here too: nothing names them on their own.
 */
public final class ModItems {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, ImmersiveSmithing.MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, ImmersiveSmithing.MODID);

    /**
     * The forge adds a light function to the shared station properties: a state whose LIT property
     * is true gives 13, and any other state gives 0.
     */
    public static final RegistryObject<Block> SMITHS_FORGE_BLOCK = BLOCKS.register("smiths_forge",
            () -> new SmithsForgeBlock(station().m_60953_(state -> state.m_61143_(SmithsForgeBlock.LIT) ? 13 : 0)));
    public static final RegistryObject<Block> SMITHS_ANVIL_BLOCK = BLOCKS.register("smiths_anvil",
            () -> new SmithsAnvilBlock(station()));
    public static final RegistryObject<Block> SMITHS_TROUGH_BLOCK = BLOCKS.register("smiths_trough",
            () -> new SmithsTroughBlock(station()));
    public static final RegistryObject<Block> SMITHS_GRINDSTONE_BLOCK = BLOCKS.register("smiths_grindstone",
            () -> new SmithsGrindstoneBlock(station()));

    /**
     * Each block item wraps the block from the entries above; calling get() inside the supplier
     * defers the lookup until the item registry event, when the blocks already exist.
     */
    public static final RegistryObject<Item> SMITHS_FORGE = ITEMS.register("smiths_forge",
            () -> new BlockItem(SMITHS_FORGE_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> SMITHS_ANVIL = ITEMS.register("smiths_anvil",
            () -> new BlockItem(SMITHS_ANVIL_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> SMITHS_TROUGH = ITEMS.register("smiths_trough",
            () -> new BlockItem(SMITHS_TROUGH_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> SMITHS_GRINDSTONE = ITEMS.register("smiths_grindstone",
            () -> new BlockItem(SMITHS_GRINDSTONE_BLOCK.get(), new Item.Properties()));

    /** A loose workpiece: one per stack, since each carries its own process. */
    public static final RegistryObject<Item> HOT_WORKPIECE = ITEMS.register("hot_workpiece",
            () -> new HotWorkpieceItem(new Item.Properties().m_41487_(1)));
    /**
     * The guide gets the same m_41487_(1) property call as the hot workpiece, so it is also capped
     * at one per stack.
     */
    public static final RegistryObject<Item> SMITHING_GUIDE = ITEMS.register("smithing_guide",
            () -> new SmithingGuideItem(new Item.Properties().m_41487_(1)));

    /**
     * Written only in the static block below, with one entry per tier, and never changed
     * afterwards.
     */
    private static final Map<SmithingTier, RegistryObject<Item>> HAMMERS = new EnumMap<>(SmithingTier.class);
    private static final Map<SmithingTier, RegistryObject<Item>> TONGS = new EnumMap<>(SmithingTier.class);

    static {
        // Each registry name is the tier's m_7912_() value plus a suffix, so two tiers returning
        // the same value would register a duplicate name, which the deferred register rejects with
        // an exception at class load. Each supplier captures its own loop tier.
        for (SmithingTier tier : SmithingTier.values()) {
            // The durability is set on the properties too, so the item counts as damageable and
            // wear applies.
            HAMMERS.put(tier, ITEMS.register(tier.m_7912_() + "_smithing_hammer",
                    () -> new SmithingHammerItem(tier, new Item.Properties().m_41503_(tier.durability()))));
            TONGS.put(tier, ITEMS.register(tier.m_7912_() + "_smithing_tongs",
                    () -> new SmithingTongsItem(tier, new Item.Properties().m_41503_(tier.durability()))));
        }
    }

    /**
     * Calling this before the item registry event has fired throws, because the registry object is
     * still empty; a null tier finds no entry and ends in a NullPointerException.
     */
    public static Item hammer(SmithingTier tier) {
        return HAMMERS.get(tier).get();
    }

    public static Item tongs(SmithingTier tier) {
        return TONGS.get(tier).get();
    }

    /**
     * A new properties object is built on every call, so the light function added for the forge
     * does not carry over to the other three stations.
     */
    private static BlockBehaviour.Properties station() {
        return BlockBehaviour.Properties.m_284310_().m_60913_(3.5F, 6.0F).m_60999_().m_60955_();
    }

    /** Adds the block and item registers to the mod bus. */
    public static void register(final IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }

    private ModItems() {
    }
}
