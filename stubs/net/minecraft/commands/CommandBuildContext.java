// Stand-in for Minecraft 1.20.1's CommandBuildContext: the registries that command arguments look ids up in.
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;

public class CommandBuildContext {
    private final RegistryAccess access;

    public CommandBuildContext(RegistryAccess access) {
        this.access = access;
    }

    public RegistryAccess access() {
        return access;
    }
}
