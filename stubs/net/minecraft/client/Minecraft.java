// Stand-in for Minecraft 1.20.1's Minecraft (the client): only the members this mod calls; nothing is drawn.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import org.jetbrains.annotations.Nullable;

/**
 * Only the members this mod calls. Nothing is drawn; the host sets the level, player, connection and what the
 * pointer looks at, and drives keys through KeyMapping.
 */
public class Minecraft {
    private static Minecraft instance;

    // The game's fields under their SRG names; the host sets level and player through setLevel/setPlayer.
    @Nullable public ClientLevel f_91073_;
    @Nullable public LocalPlayer f_91074_;
    @Nullable public Screen f_91080_;
    @Nullable public HitResult f_91077_;
    @Nullable public MultiPlayerGameMode f_91072_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Gui f_91065_;
    public final MouseHandler f_91067_ = new MouseHandler();

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final GameNarrator narrator = new GameNarrator();
    private final LanguageManager languageManager = new LanguageManager();
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final Deque<Screen> guiLayers = new ArrayDeque<>();
    @Nullable private ResourceManager resourceManager;
    @Nullable private ClientPacketListener connection;
    /**
     * Starts true even with no level or connection, whereas the game answers true only while an
     * integrated server runs.
     */
    private boolean localServer = true;
    private float partialTick;

    protected Minecraft() {
        this.f_91065_ = new net.minecraftforge.client.gui.overlay.ForgeGui(this);
    }

    /**
     * Made on first call here; in the game the client's constructor sets the instance once at
     * startup, and this only returns it.
     */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    // --- Host side ---------------------------------------------------------------------------------------------

    public void setLevel(@Nullable ClientLevel level) {
        this.f_91073_ = level;
    }

    public void setPlayer(@Nullable LocalPlayer player) {
        this.f_91074_ = player;
    }

    /** The connection to the server; null means not connected, and nothing is sent. */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Whether the server is the integrated one in this process. */
    public void setLocalServer(boolean local) {
        this.localServer = local;
    }

    /** One client tick: the open screen and the playing sounds tick. */
    public void tick() {
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        soundManager.tick();
    }

    // --- The game's members ------------------------------------------------------------------------------------

    public void m_91152_(@Nullable Screen next) {
        while (!guiLayers.isEmpty()) {
            guiLayers.pop().m_7861_();
        }
        Screen old = f_91080_;
        if (old != null && old != next) {
            old.m_7861_();
        }
        setCurrentScreen(next);
        if (next != null) {
            next.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** Opens a screen over the current one, which stays underneath until this layer is popped. */
    public void pushGuiLayer(Screen layer) {
        if (f_91080_ != null) {
            guiLayers.push(f_91080_);
        }
        setCurrentScreen(layer);
        layer.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** Closes the top layer; the one beneath comes back, or no screen when it was the last. */
    public void popGuiLayer() {
        if (guiLayers.isEmpty()) {
            m_91152_(null);
            return;
        }
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        setCurrentScreen(guiLayers.pop());
    }

    private void setCurrentScreen(@Nullable Screen next) {
        this.f_91080_ = next;
    }

    public Window m_91268_() {
        return window;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public GameNarrator m_240477_() {
        return narrator;
    }

    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** The client's resources: the classpath's assets unless the host set others. */
    public ResourceManager m_91098_() {
        if (resourceManager == null) {
            resourceManager = new ClasspathResourceManager("assets");
        }
        return resourceManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return atlases.computeIfAbsent(atlas, TextureAtlas::new)::m_118316_;
    }

    /** Runs the task on the client thread, which is this one. */
    public void m_6937_(Runnable task) {
        task.run();
    }

    public boolean m_91090_() {
        return localServer;
    }

    /**
     * Always 0, as partialTick is never assigned; the game returns the current frame's partial
     * tick.
     */
    public float m_91296_() {
        return partialTick;
    }

    @Nullable
    public ClientPacketListener m_91403_() {
        return connection;
    }
}
