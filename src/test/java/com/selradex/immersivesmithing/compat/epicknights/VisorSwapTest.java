/*
 * Checks that VisorSwap changes the helmet in a player's head slot to the other half of a
 * configured pair. The stack keeps its NBT and damage, and the same entry works in both
 * directions. An unlisted target, or a request carrying another entity's id, leaves the slot
 * untouched. Three test helmets with 200 durability are registered when the class loads, and
 * restore puts the default pairs back and empties the head slot after each test.
 */
package com.selradex.immersivesmithing.compat.epicknights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.selradex.immersivesmithing.config.ServerConfig;

import java.util.List;

import host.Host;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VisorSwapTest {
    private static final Item CLOSED = helmet("closed_helm");
    private static final Item OPEN = helmet("open_helm");
    private static final Item OTHER = helmet("other_helm");

    private static Item helmet(String path) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("visortest", path),
                new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties().m_41503_(200)));
    }

    /**
     * Each test instance takes the player from the shared booted host.
     */
    private final ServerPlayer player = Host.boot().player;

    @AfterEach
    void restore() {
        ServerConfig.EPIC_KNIGHTS_HELMET_PAIRS.set(VisorPairs.DEFAULTS);
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
    }

    @Test
    void swapKeepsNbtAndWearAndRefusesUnlistedPairs() {
        // One entry in "first-second" form; the test relies on it to swap both ways.
        ServerConfig.EPIC_KNIGHTS_HELMET_PAIRS.set(List.of("visortest:closed_helm-visortest:open_helm"));
        ItemStack worn = new ItemStack(CLOSED);
        worn.m_41784_().m_128359_("heraldry", "lion");
        // Damage of 30 fits within the 200 durability set on the test helmets.
        worn.m_41721_(30);
        player.m_8061_(EquipmentSlot.HEAD, worn);

        VisorSwap.apply(player, player.m_19879_(), "visortest:open_helm");
        ItemStack open = player.m_6844_(EquipmentSlot.HEAD);
        assertSame(OPEN, open.m_41720_());
        assertEquals("lion", open.m_41783_().m_128461_("heraldry"));
        assertEquals(30, open.m_41773_());

        // not in the list, or asked for another player: nothing changes
        VisorSwap.apply(player, player.m_19879_(), "visortest:other_helm");
        VisorSwap.apply(player, player.m_19879_() + 1, "visortest:closed_helm");
        // assertSame on the stack itself shows that neither refused request replaced it.
        assertSame(open, player.m_6844_(EquipmentSlot.HEAD));

        // one entry swaps both ways
        VisorSwap.apply(player, player.m_19879_(), "visortest:closed_helm");
        assertSame(CLOSED, player.m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertEquals(30, player.m_6844_(EquipmentSlot.HEAD).m_41773_());
    }
}
