// Stand-in for Minecraft 1.20.1's Commands: the server's command dispatcher, node builders, and running a typed line.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class Commands {
    /** Which server kinds a command is registered on. */
    public enum CommandSelection {
        /**
         * Only INTEGRATED exists here; Minecraft also has ALL and DEDICATED.
         */
        INTEGRATED
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
}
