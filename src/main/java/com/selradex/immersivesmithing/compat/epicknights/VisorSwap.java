package com.selradex.immersivesmithing.compat.epicknights;

import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.recipe.UpgradeStackData;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side authority for visor swaps. The client requests a swap; the server validates that the
 * requested pair is a configured visor pair and that the player is wearing the helmet that pair
 * expects before equipping the target — the client is never trusted to choose an arbitrary item.
 */
public final class VisorSwap {

    public static void apply(ServerPlayer sender, int requestedPlayer, String requestedItem) {
        // requestedPlayer must equal sender.m_19879_() and m_6084_() must hold; any other request
        // is dropped silently.
        if (sender == null || sender.m_19879_() != requestedPlayer || !sender.m_6084_()) return;

        ResourceLocation targetId = ResourceLocation.m_135820_(requestedItem);
        if (targetId == null || !BuiltInRegistries.f_257033_.m_7804_(targetId)) return;

        ItemStack source = sender.m_6844_(EquipmentSlot.HEAD);
        if (!(source.m_41720_() instanceof ArmorItem src) || src.m_40402_() != EquipmentSlot.HEAD) return;

        String sourceId = BuiltInRegistries.f_257033_.m_7981_(source.m_41720_()).toString();
        List<String> pairs = ServerConfig.list(ServerConfig.EPIC_KNIGHTS_HELMET_PAIRS);
        // Both orders are checked, so one configured entry allows swapping back and forth.
        boolean allowed = pairs.contains(sourceId + "-" + requestedItem)
                || pairs.contains(requestedItem + "-" + sourceId);
        if (!allowed) return;

        ItemStack target = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(targetId));
        // Checked again on the target so a listed pair naming a non-helmet item is refused.
        if (!(target.m_41720_() instanceof ArmorItem t) || t.m_40402_() != EquipmentSlot.HEAD) return;

        // Carry the helmet's NBT across to the swapped stack.
        if (source.m_41782_()) {
            target.m_41751_(source.m_41783_().m_6426_());
        }
        // Carry wear across so a visor swap doesn't repair the helmet.
        UpgradeStackData.transferWear(source, target);
        // Only target ends up in the slot; this method keeps no other reference to source.
        sender.m_8061_(EquipmentSlot.HEAD, target);
    }

    private VisorSwap() {}
}
