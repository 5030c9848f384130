package com.selradex.immersivesmithing.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import com.selradex.immersivesmithing.ImmersiveSmithing;

import java.io.ByteArrayInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/**
 * Owns which {@link CommentedConfig} feeds {@link ServerConfig#SPEC}: the shared file in
 * {@code config/} when it exists, otherwise the world copy.
 *
 * <p>An invalid shared file is fatal on a dedicated server; on an integrated server the session
 * falls back to the world file. The shared file outranks the world copy per session and never
 * overwrites it on disk.
 */
public final class ServerConfigSource {

    /** Name of the shared server config file in the config directory. */
    public static final String FILE_NAME = "immersive_smithing-server.toml";
    static final boolean INTEGRATED_FALLBACK = true;

    /**
     * SHARED_INVALID means a shared file exists but failed at start on an integrated server, and
     * the session reads the world file.
     */
    public enum Mode { WORLD, SHARED, SHARED_INVALID }

    /**
     * activePath is null when the world config's path is unknown. lastError is the reload error if
     * any, else the start error.
     */
    public record Status(
            Mode mode,
            @Nullable Path activePath,
            Path sharedPath,
            boolean sharedFileExists,
            @Nullable String lastError
    ) {
        /** The file this session reads, or null when it cannot be determined. */
        @Nullable
        public Path activePath() {
            return activePath;
        }

        @Nullable
        public String lastError() {
            return lastError;
        }
    }

    /**
     * Both fields null means nothing file-backed was bound. A path with a null error is a
     * successful reload.
     */
    public record ReloadResult(@Nullable Path path, @Nullable String error) {
        public boolean ok() {
            return error == null;
        }

        @Nullable
        public Path path() {
            return path;
        }

        @Nullable
        public String error() {
            return error;
        }
    }

    /**
     * Readers such as mode(), status() and activeConfig() are not synchronized, so every field is
     * volatile for visibility. All writers are synchronized.
     */
    private static volatile Mode mode = Mode.WORLD;
    @Nullable
    private static volatile CommentedConfig bound;
    @Nullable
    private static volatile Path sharedPath;
    /** Test-only world file; {@code null} in production, where Forge owns the world binding. */
    @Nullable
    private static volatile CommentedFileConfig testWorld;

    /** A file that failed to parse or load at start. */
    @Nullable
    private static volatile String startError;
    /** A file that failed the last {@code /reload}, shown until the next successful reload. */
    @Nullable
    private static volatile String reloadError;

    private ServerConfigSource() {}

    /**
     * Decides the session's source. An invalid shared file is fatal on a dedicated server.
     */
    public static synchronized void onServerAboutToStart(MinecraftServer server) {
        closeShared();
        testWorld = null;
        // closeShared runs first because it only releases the binding while mode is still SHARED,
        // and select resets mode to WORLD straight after. The second argument is passed as
        // select's dedicated flag.
        select(FMLPaths.CONFIGDIR.get().resolve(FILE_NAME), server.m_6982_());
    }

    /**
     * Clears the previous session's errors before deciding, so status never reports a stale
     * failure. With no shared file, bound is left alone and activeConfig falls through to the
     * world config.
     */
    private static Status select(Path sharedFile, boolean dedicated) {
        mode = Mode.WORLD;
        sharedPath = sharedFile;
        startError = null;
        reloadError = null;

        if (!Files.exists(sharedFile)) {
            ImmersiveSmithing.LOGGER.info(
                    "Immersive Smithing config: source=WORLD path={}", worldPath());
            return status();
        }

        try {
            // If open throws, bind is never reached, so the spec keeps the config it already had.
            bind(open(sharedFile));
            mode = Mode.SHARED;
            ImmersiveSmithing.LOGGER.info(
                    "Immersive Smithing config: source=SHARED path={} (world file {} inactive)",
                    sharedFile, worldPath());
        } catch (InvalidConfigException e) {
            // Recorded before the dedicated check so status still names the reason on the
            // integrated fallback.
            startError = e.getMessage();
            if (dedicated) {
                ImmersiveSmithing.LOGGER.error(
                        "Immersive Smithing config: the shared config {}. The server will not "
                                + "start.", e.getMessage());
                throw new IllegalStateException("Immersive Smithing: the shared server config "
                        + e.getMessage() + ". Fix or remove the file to start the server.", e);
            }
            // On the integrated server fall back to the world file for this session.
            mode = Mode.SHARED_INVALID;
            ImmersiveSmithing.LOGGER.error(
                    "Immersive Smithing config: source=WORLD path={} because the shared config {}. "
                            + "Fix the shared file and restart the world to use it.",
                    worldPath(), e.getMessage());
        }
        return status();
    }

    /**
     * Re-reads the active file for {@code /reload}, keeping the last good configuration when the
     * file is invalid.
     */
    public static synchronized ReloadResult reload() {
        CommentedConfig active = activeConfig();
        if (!(active instanceof CommentedFileConfig file)) {
            // Nothing file-backed is bound.
            return new ReloadResult(null, null);
        }

        // In SHARED mode the path comes from sharedPath rather than the bound file.
        Path path = mode == Mode.SHARED ? sharedPath() : file.getNioPath();
        try {
            if (mode == Mode.SHARED) {
                // The new file is bound before the old one is closed. If open throws, bind is
                // skipped and the old binding stays live and open.
                bind(open(path));
                file.close();
            } else {
                // Validating first means a syntax error is reported with its line, and load never
                // replaces the in-memory values with a broken file.
                validate(path);
                file.load();
                ServerConfig.SPEC.setConfig(file);
            }
            reloadError = null;
            return new ReloadResult(path, null);
        } catch (InvalidConfigException e) {
            reloadError = e.getMessage();
            ImmersiveSmithing.LOGGER.error(
                    "Immersive Smithing: reload kept the last good configuration because the config "
                            + "{}", e.getMessage());
            return new ReloadResult(path, e.getMessage());
        } catch (RuntimeException e) {
            reloadError = describe(path, -1, e);
            ImmersiveSmithing.LOGGER.error("Immersive Smithing: reload of {} failed", path, e);
            return new ReloadResult(path, reloadError);
        }
    }

    public static Mode mode() {
        return mode;
    }

    public static Path sharedPath() {
        Path path = sharedPath;
        return path != null ? path : FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    public static Status status() {
        Path shared = sharedPath();
        // A reload error outranks the start error until a later reload succeeds and clears it.
        String error = reloadError != null ? reloadError : startError;
        // SHARED_INVALID also reports the world file, since that is what the session reads.
        Path active = mode == Mode.SHARED ? shared : worldPath();
        return new Status(mode, active, shared, Files.exists(shared), error);
    }

    /**
     * The config this session actually uses, regardless of which layer bound it, or null when
     * none is bound.
     */
    @Nullable
    public static CommentedConfig activeConfig() {
        // Precedence is a binding made here (shared or detached), then the test world file, then
        // Forge's world config.
        CommentedConfig ours = bound;
        if (ours != null) {
            return ours;
        }
        CommentedFileConfig test = testWorld;
        if (test != null) {
            return test;
        }
        ModConfig world = worldConfig();
        return world != null ? world.getConfigData() : null;
    }

    /**
     * The effective configuration serialized as TOML for clients. Built from the live in-memory
     * config rather than either file.
     */
    @Nullable
    public static byte[] effectiveToml() {
        CommentedConfig config = activeConfig();
        if (config == null) {
            return null;
        }
        try {
            // Serialized from memory, so clients receive the values in effect even when they came
            // from the shared file.
            return new TomlWriter().writeToString(config).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            // To callers, a null return here looks the same as having no config bound.
            ImmersiveSmithing.LOGGER.error("Immersive Smithing: could not serialise the server config for clients", e);
            return null;
        }
    }

    /** Parses received TOML in memory. The bytes are never written to disk. */
    public static CommentedConfig decode(byte[] toml) {
        // Parse failures are not caught here and reach the caller.
        return TomlFormat.instance().createParser()
                .parse(new ByteArrayInputStream(toml));
    }

    public static synchronized void reset() {
        // closeShared must run while mode is still SHARED. bound is then cleared even for a
        // detached binding, while the spec keeps its current config.
        closeShared();
        bound = null;
        testWorld = null;
        mode = Mode.WORLD;
        sharedPath = null;
        startError = null;
        reloadError = null;
    }

    // ---------------------------------------------------------------------
    // Test seams.
    // ---------------------------------------------------------------------

    public record Snapshot(
            @Nullable CommentedConfig active,
            @Nullable CommentedConfig bound,
            Mode mode,
            @Nullable Path sharedPath,
            @Nullable CommentedFileConfig testWorld,
            @Nullable String startError,
            @Nullable String reloadError
    ) {
        @Nullable
        public CommentedConfig active() {
            return active;
        }

        @Nullable
        public CommentedConfig bound() {
            return bound;
        }

        @Nullable
        public Path sharedPath() {
            return sharedPath;
        }

        @Nullable
        public CommentedFileConfig testWorld() {
            return testWorld;
        }

        @Nullable
        public String startError() {
            return startError;
        }

        @Nullable
        public String reloadError() {
            return reloadError;
        }
    }

    public static synchronized Snapshot snapshot() {
        return new Snapshot(activeConfig(), bound, mode, sharedPath, testWorld, startError, reloadError);
    }

    /** Restores a {@link #snapshot()}. Test-only. */
    public static synchronized void restore(Snapshot snapshot) {
        // A current file config is closed only when the snapshot does not refer to it, so the
        // restored state never holds a closed file.
        closeTestFile(bound, snapshot);
        closeTestFile(testWorld, snapshot);
        bound = snapshot.bound();
        testWorld = snapshot.testWorld();
        mode = snapshot.mode();
        sharedPath = snapshot.sharedPath();
        startError = snapshot.startError();
        reloadError = snapshot.reloadError();
        // The active config may be null when nothing was bound at snapshot time.
        ServerConfig.SPEC.setConfig(snapshot.active());
    }

    /**
     * Binds an in-memory config without a backing file.
     */
    public static synchronized void bindDetached(CommentedConfig config) {
        // mode is unchanged, so closeShared and reload treat this binding as not shared. A config
        // that is not file-backed makes reload a no-op.
        ServerConfig.SPEC.setConfig(config);
        bound = config;
    }

    /**
     * Runs the shared-vs-world decision against explicit files and returns its status. The world
     * file is loaded and bound first.
     */
    public static synchronized Status bindForTest(Path sharedFile, Path worldFile) {
        // The world file is loaded and bound first, so a missing or invalid shared file leaves the
        // world values active. bound is cleared so activeConfig reaches testWorld.
        CommentedFileConfig world = fileConfig(worldFile);
        world.load();
        ServerConfig.SPEC.setConfig(world);
        bound = null;
        testWorld = world;
        // Passing false means an invalid shared file falls back instead of throwing.
        return select(sharedFile, false);
    }

    private static void closeTestFile(@Nullable CommentedConfig config, Snapshot snapshot) {
        // A file still referenced by the snapshot is left open.
        if (config instanceof CommentedFileConfig file
                && config != snapshot.bound() && config != snapshot.testWorld()
                && config != snapshot.active()) {
            file.close();
        }
    }

    private static void bind(CommentedFileConfig config) {
        ServerConfig.SPEC.setConfig(config);
        bound = config;
    }

    private static void closeShared() {
        // A WORLD or detached binding is never closed here.
        if (mode == Mode.SHARED && bound instanceof CommentedFileConfig file) {
            file.close();
        }
        // Only a shared binding belongs to this class.
        if (mode == Mode.SHARED) {
            bound = null;
        }
    }

    // ---------------------------------------------------------------------
    // File handling: files are parsed with a line-counting reader first so
    // that parse errors can name the line.
    // ---------------------------------------------------------------------

    private static CommentedFileConfig open(Path path) throws InvalidConfigException {
        // The text is parsed first because load alone would not report which line is wrong.
        validate(path);
        CommentedFileConfig config = fileConfig(path);
        try {
            config.load();
            return config;
        } catch (RuntimeException e) {
            // Closed on failure so the unbound file config is not left open with autosave.
            config.close();
            throw new InvalidConfigException(describe(path, -1, e), e);
        }
    }

    private static CommentedFileConfig fileConfig(Path path) {
        // Autosave with REPLACE writes changes back to the file this config was opened from.
        return CommentedFileConfig.builder(path)
                .sync()
                .preserveInsertionOrder()
                .autosave()
                .writingMode(WritingMode.REPLACE)
                .build();
    }

    private static void validate(Path path) throws InvalidConfigException {
        String text;
        try {
            // A file that is not valid UTF-8 fails here with no line number, and a missing one is
            // reported as "the file is missing".
            text = Files.readString(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new InvalidConfigException(describe(path, -1, e), e);
        }
        // Only the syntax is checked. The parsed result is discarded and the file is loaded
        // separately.
        LineCountingReader reader = new LineCountingReader(new StringReader(text));
        try {
            new TomlParser().parse(reader);
        } catch (ParsingException e) {
            // The reader hands over one character at a time, so the count is the line the parser
            // had reached when it failed.
            throw new InvalidConfigException(describe(path, reader.line(), e), e);
        }
    }

    private static String describe(Path path, int line, Exception e) {
        String what = e instanceof NoSuchFileException
                ? "the file is missing"
                : String.valueOf(e.getMessage()).replace("\r", "\\r").replace("\n", "\\n");
        // For example, a parse error on line 3 gives "<path> (line 3) cannot be read: <reason>". A
        // line of -1 omits the parenthesis.
        return path + (line > 0 ? " (line " + line + ")" : "") + " cannot be read: " + what;
    }

    @Nullable
    private static ModConfig worldConfig() {
        Set<ModConfig> configs = ConfigTracker.INSTANCE.configSets().get(ModConfig.Type.SERVER);
        if (configs == null) {
            return null;
        }
        for (ModConfig config : configs) {
            // The first SERVER config with this mod id is taken as the world copy.
            if (config.getModId().equals("immersive_smithing")) {
                return config;
            }
        }
        return null;
    }

    @Nullable
    private static Path worldPath() {
        CommentedFileConfig test = testWorld;
        if (test != null) {
            return test.getNioPath();
        }
        ModConfig world = worldConfig();
        // Null data or a failing getFullPath both leave the world path unknown, returned as null.
        if (world == null || world.getConfigData() == null) {
            return null;
        }
        try {
            return world.getFullPath();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Thrown when a config file cannot be used; the message is the operator-facing reason. */
    private static final class InvalidConfigException extends Exception {
        InvalidConfigException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Counts lines so a parse error can point at the one to fix. */
    private static final class LineCountingReader extends FilterReader {
        private int newlines;
        private int last = -1;

        LineCountingReader(Reader in) {
            super(in);
        }

        /**
         * For example, "a\nb" has one newline and ends on 'b', giving line 2. "a\nb\n" has two
         * newlines but ends on '\n', also line 2. Empty input gives line 1.
         */
        int line() {
            // A trailing newline does not start a new line.
            return newlines + 1 - (last == '\n' ? 1 : 0);
        }

        @Override
        public int read() throws IOException {
            int c = super.read();
            if (c == '\n') {
                newlines++;
            }
            // End of stream does not reset last, so a trailing newline is still recognised after
            // the parser reaches the end.
            if (c >= 0) {
                last = c;
            }
            return c;
        }

        @Override
        public int read(char[] buffer, int offset, int length) throws IOException {
            // Read one character at a time so every character passes through the counter above.
            if (length == 0) {
                // A zero-length request returns 0 without reading, as the Reader contract
                // requires.
                return 0;
            }
            int c = read();
            if (c < 0) {
                return -1;
            }
            buffer[offset] = (char) c;
            return 1;
        }
    }
}
