/*
 * Single-method hook that returns a collection of material definitions, adding materials from code
 * without a datapack.
 */
package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.material.MaterialDefinition;

import java.util.Collection;

/**
 * Datapack-less registration of {@link MaterialDefinition}s.
 */
@FunctionalInterface
public interface ISmithingMaterialProvider {

    Collection<MaterialDefinition> materials();
}
