/*
 * Tests the automation faces of the forge and the trough through Forge capabilities. Each test
 * places the block in the server's level, asks the block entity for item or fluid handlers on
 * given sides, and checks what they accept under the current ServerConfig switches. Config values
 * a test changes are put back after each test, and the fuel setting that boot enables is cleared
 * after the class.
 */
package com.selradex.immersivesmithing.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.registry.ModItems;

import host.Host;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandler.FluidAction;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Hoppers and pipes: the forge's metal and fuel faces, the trough's water input, each under its config switch. */
class AutomationTest {
    /**
     * One booted server and its level, shared by every test in this class.
     */
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        host = Host.boot();
        level = host.server.m_129783_();
        // The vanilla coals tag is not served here: coal burns as any furnace fuel.
        ServerConfig.ACCEPT_ANY_FURNACE_FUEL.set(true);
    }

    @AfterAll
    static void restoreFuel() {
        // Undoes the furnace-fuel setting that boot turned on for this class only.
        ServerConfig.ACCEPT_ANY_FURNACE_FUEL.set(false);
    }

    @AfterEach
    void restore() {
        // Puts back the automation, trough input and fuel-face settings, since the tests change
        // them partway through.
        ServerConfig.ENABLE_AUTOMATION.set(true);
        ServerConfig.TROUGH_FLUID_INPUT.set(true);
        ServerConfig.FORGE_FUEL_FACES.set(List.of("bottom", "back"));
    }

    /**
     * Gives null when the block entity offers no handler on that side, which is how a disabled or
     * closed face is asserted.
     */
    static <T> T cap(BlockPos at, Capability<T> cap, Direction side) {
        return level.m_7702_(at).getCapability(cap, side).resolve().orElse(null);
    }

    /**
     * Really inserts into slot 0 and returns what is left over, so 0 means the whole stack was
     * taken and the full count means it was refused.
     */
    static int count(IItemHandler h, ItemStack in) {
        return h.insertItem(0, in, false).m_41613_();
    }

    @Test
    void forgeTakesMetalAndFuelOnlyOnItsFaces() {
        BlockPos pos = new BlockPos(0, 64, 0);
        level.m_46597_(pos, ModItems.SMITHS_FORGE_BLOCK.get().m_49966_());
        SmithsForgeBlockEntity forge = (SmithsForgeBlockEntity) level.m_7702_(pos);
        // Facing north: top and the sides take metal, bottom and back (south) fuel, the front nothing.
        IItemHandler top = cap(pos, ForgeCapabilities.ITEM_HANDLER, Direction.UP);
        IItemHandler back = cap(pos, ForgeCapabilities.ITEM_HANDLER, Direction.SOUTH);
        assertNull(cap(pos, ForgeCapabilities.ITEM_HANDLER, Direction.NORTH));
        // A simulated insert reports success but must not add a deposit.
        assertEquals(0, top.insertItem(0, new ItemStack(Items.f_42416_), true).m_41613_());
        assertTrue(forge.deposits().isEmpty());
        // The top accepts the first item in full and refuses the other two; the back refuses that
        // first item and accepts the last one, so metal and fuel go through different faces.
        assertEquals(0, count(top, new ItemStack(Items.f_42416_, 3)));
        assertEquals(2, count(top, new ItemStack(Items.f_42417_, 2)));
        assertEquals(4, count(top, new ItemStack(Items.f_42413_, 4)));
        assertEquals(1, count(back, new ItemStack(Items.f_42416_)));
        assertEquals(0, count(back, new ItemStack(Items.f_42413_, 4)));
        // Both faces are insert-only: extracting yields an empty stack.
        assertTrue(top.extractItem(0, 64, false).m_41619_() && back.extractItem(0, 64, false).m_41619_());
        assertTrue(forge.ignite());
        for (int i = 0; i < 60; i++) host.server.tick();
        // The three items inserted on top melt to 27 units after 60 ticks once the forge is lit,
        // which is 9 units each.
        assertEquals(27, forge.moltenUnits());
        // The faces are relative: seen from the front, the forge's left is east.
        ServerConfig.FORGE_FUEL_FACES.set(List.of("Left"));
        assertEquals(0, count(cap(pos, ForgeCapabilities.ITEM_HANDLER, Direction.EAST), new ItemStack(Items.f_42413_)));
        assertEquals(1, count(back, new ItemStack(Items.f_42413_)));
        ServerConfig.ENABLE_AUTOMATION.set(false);
        assertNull(cap(pos, ForgeCapabilities.ITEM_HANDLER, Direction.UP));
        ServerConfig.ENABLE_AUTOMATION.set(true);
        // The handler is taken from the block entity before the block is removed; removing it must
        // invalidate this optional.
        LazyOptional<IItemHandler> kept = forge.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP);
        // The forge offers no fluid handler on any side that is checked.
        assertFalse(forge.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.UP).isPresent());
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        assertFalse(kept.isPresent());
    }

    @Test
    void troughFillsByWholeBucketsWhenPipesMay() {
        BlockPos pos = new BlockPos(8, 64, 0);
        level.m_46597_(pos, ModItems.SMITHS_TROUGH_BLOCK.get().m_49966_());
        SmithsTroughBlockEntity trough = (SmithsTroughBlockEntity) level.m_7702_(pos);
        IFluidHandler pipe = cap(pos, ForgeCapabilities.FLUID_HANDLER, Direction.UP);
        // Fill takes whole buckets only: 999 is refused, and so is a different fluid even in a
        // full bucket.
        assertEquals(0, pipe.fill(new FluidStack(Fluids.f_76193_, 999), FluidAction.EXECUTE));
        assertEquals(0, pipe.fill(new FluidStack(Fluids.f_76191_, 1000), FluidAction.EXECUTE));
        // The simulated fill reports 1000 but adds no quenches.
        assertEquals(1000, pipe.fill(new FluidStack(Fluids.f_76193_, 1000), FluidAction.SIMULATE));
        assertEquals(0, trough.quenchesLeft());
        int buckets = 0;
        while (pipe.fill(new FluidStack(Fluids.f_76193_, 2500), FluidAction.EXECUTE) == 1000) buckets++;
        assertEquals(ServerConfig.get(ServerConfig.TROUGH_CAPACITY_BUCKETS), buckets);
        // Each stored bucket is worth the configured number of quenches.
        assertEquals(buckets * ServerConfig.get(ServerConfig.TROUGH_QUENCHES_PER_BUCKET), trough.quenchesLeft());
        // The pipe face only fills; draining gives back nothing.
        assertEquals(0, pipe.drain(1000, FluidAction.EXECUTE).getAmount());
        ServerConfig.TROUGH_FLUID_INPUT.set(false);
        // With fluid input switched off, the trough offers no fluid handler on top.
        assertNull(cap(pos, ForgeCapabilities.FLUID_HANDLER, Direction.UP));
    }
}
