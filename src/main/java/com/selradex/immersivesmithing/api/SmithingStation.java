/*
 * Station kinds, forge and anvil, passed to assist sources with the player.
 */
package com.selradex.immersivesmithing.api;

public enum SmithingStation {
    FORGE,
    ANVIL
}
