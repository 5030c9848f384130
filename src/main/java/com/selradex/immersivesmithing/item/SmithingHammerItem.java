/*
 * Hammer item shared by every tier, using HammerClientExtensions for client rendering. Its tooltip
 * reads the blow recovery time for the hammer's tier from ServerConfig and shows it in seconds.
 */
package com.selradex.immersivesmithing.item;

import com.selradex.immersivesmithing.client.HammerClientExtensions;
import com.selradex.immersivesmithing.config.ServerConfig;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * Shared hammer class for all tiers, built on the {@link SmithingToolItem} base.
 */
public class SmithingHammerItem extends SmithingToolItem {
    public SmithingHammerItem(SmithingTier tier, Item.Properties props) {
        super(tier, props);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(HammerClientExtensions.INSTANCE);
    }

    /**
     * Tooltip: shows the per-tier blow recovery time in seconds.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.immersive_smithing.hammer").m_130940_(ChatFormatting.GRAY));
        // This switch expression has no default, so adding a SmithingTier constant requires a
        // matching case here or the code no longer compiles.
        int recoveryTicks = switch (tier()) {
            case STONE -> ServerConfig.get(ServerConfig.STONE_BLOW_RECOVERY_TICKS);
            case IRON -> ServerConfig.get(ServerConfig.IRON_BLOW_RECOVERY_TICKS);
            case DIAMOND -> ServerConfig.get(ServerConfig.DIAMOND_BLOW_RECOVERY_TICKS);
            case NETHERITE -> ServerConfig.get(ServerConfig.NETHERITE_BLOW_RECOVERY_TICKS);
        };
        // Ticks are divided by 20 per second and printed with two decimals, so 30 ticks shows as
        // "1.50". Locale.ROOT keeps the decimal point the same in every client language.
        tooltip.add(Component.m_237110_("tooltip.immersive_smithing.hammer_recovery",
                String.format(Locale.ROOT, "%.2f", recoveryTicks / 20.0)).m_130940_(ChatFormatting.DARK_GRAY));
    }
}
