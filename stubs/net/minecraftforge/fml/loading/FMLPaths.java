// Stand-in for Forge 47's FMLPaths: only the members this mod calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Well-known folders under the game directory. The game directory is the working directory
 * unless a host or test sets another with {@link #setGameDir(Path)}. Nothing is created here.
 */
public enum FMLPaths {
    CONFIGDIR("config");

    /**
     * Forge takes the game directory from the launcher, not the working directory.
     */
    private static volatile Path gameDir = Path.of("").toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    /** Host seam: points every folder at {@code dir} (for example a temporary test directory). */
    public static void setGameDir(Path dir) {
        gameDir = Objects.requireNonNull(dir, "dir").toAbsolutePath();
    }
}
