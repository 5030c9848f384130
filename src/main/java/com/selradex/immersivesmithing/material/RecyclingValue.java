package com.selradex.immersivesmithing.material;

import net.minecraft.resources.ResourceLocation;

/**
 * What one item of a material is worth to disassembly: the family it comes
 * from, how many units one of these holds, and the rule that established that.
 */
public record RecyclingValue(ResourceLocation family, int units, String rule) {
}
