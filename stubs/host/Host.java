// Stand-in for what Forge and Minecraft do at start: construct the mod with its mod bus, fire the registry and setup
// events, start an integrated server with one level and one player, fire the server start events, the command
// registration and the reload listeners over the jar's data/ and assets/, and run typed lines as that player's commands.
// The player's client joins the world at login: the client gets a level and a LocalPlayer, and the server's recipes.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ConditionContext;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class Host {
    public final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    /** The game directory: run/, or a fresh one per process where tests ask for it (host.freshGameDir). */
    public final Path gameDir = Boolean.getBoolean("host.freshGameDir") ? freshDir() : Path.of("run");
    public MinecraftServer server;
    public ServerPlayer player;
    public CommandDispatcher<CommandSourceStack> commands;
    /** What the player has been sent and not yet printed. */
    public final List<String> sent = new ArrayList<>();
    private static Host current;

    private Host() {
    }

    private static Path freshDir() {
        try {
            return Files.createTempDirectory("host-run");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Boots the mod once per process, as the game does; later calls return the same host. */
    public static synchronized Host boot() {
        if (current == null) {
            current = new Host();
            current.start();
        }
        return current;
    }

    private void start() {
        FMLPaths.setGameDir(gameDir);
        loadLanguage();
        new ImmersiveSmithing();
        registerSubscribers();
        ForgeRegistries.postRegisterEvents(modBus);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new RegisterGuiOverlaysEvent());
        // The model bakery: an <id>#inventory model for every item, the missing one as no model files are read here.
        Map<ResourceLocation, BakedModel> models = Minecraft.m_91087_().m_91291_().models();
        BuiltInRegistries.f_257033_.m_6566_().forEach(id -> models.put(new ModelResourceLocation(id, "inventory"),
                SimpleBakedModel.missing()));
        modBus.post(new ModelEvent.ModifyBakingResult(models));
        RegisterClientReloadListenersEvent clientReload = new RegisterClientReloadListenersEvent();
        modBus.post(clientReload);
        PreparableReloadListener.reloadAll(new ClasspathResourceManager("assets"), clientReload.getListeners());
        startServer();
    }

    private void startServer() {
        server = new MinecraftServer(gameDir);
        ConfigTracker.INSTANCE.loadServerConfigs(server.m_129843_(LevelResource.ROOT).resolve("serverconfig"));
        ServerLifecycleHooks.handleServerAboutToStart(server);
        commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands, Commands.CommandSelection.INTEGRATED,
                new CommandBuildContext(server.m_206579_())));
        server.setDataReload(packs -> reloadData());
        reloadData();
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);
        player = new ServerPlayer(server, server.m_129783_(), "Dev");
        server.m_6846_().m_11261_(new Connection(true), player);
        SimpleChannel.setClientPlayer(player);
        // The client joins the world: its own level, holding its LocalPlayer for this player.
        ClientLevel clientLevel = new ClientLevel(player.m_9236_().m_46472_());
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, player.m_36316_());
        clientLevel.m_7967_(localPlayer);
        Minecraft.m_91087_().setLevel(clientLevel);
        Minecraft.m_91087_().setPlayer(localPlayer);
        syncRecipes();
        SimpleChannel.addSendListener(s -> {
            if (s.recipients().contains(player)) {
                sent.addAll(shownText(s.message()));
            }
        });
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Messages sent during login are dropped here, so the first run() returns only what its
        // own command produced, while in the game the player would see them.
        sent.clear();
    }

    /** The text a packet shows the player: its Component fields (a notice, a close reason). */
    private static List<String> shownText(Object packet) {
        List<String> shown = new ArrayList<>();
        if (packet instanceof Record record) {
            for (RecordComponent part : record.getClass().getRecordComponents()) {
                try {
                    if (part.getAccessor().invoke(record) instanceof Component text && !text.getString().isEmpty()) {
                        shown.add(text.getString());
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return shown;
    }

    /** The data reload: item tags, recipes, then the listeners the mod adds, over the jar's data/. */
    private void reloadData() {
        // As the game's reload does, the recipes are read into a new manager.
        server.setRecipeManager(new RecipeManager());
        ConditionContext conditions = new ConditionContext(server.m_206579_());
        RecipeManager.conditionFilter = json -> CraftingHelper.processConditions(json, "conditions", conditions);
        AddReloadListenerEvent event = new AddReloadListenerEvent(conditions, server.m_206579_());
        MinecraftForge.EVENT_BUS.post(event);
        List<PreparableReloadListener> listeners = new ArrayList<>(List.of(ItemTags.reloadListener(), server.m_129894_(), server.m_129889_()));
        listeners.addAll(event.getListeners());
        PreparableReloadListener.reloadAll(new ClasspathResourceManager("data"), listeners);
        syncRecipes();
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(null));
    }

    /** The recipe sync, at login and after each reload: the client's level holds the server's recipes. */
    private void syncRecipes() {
        if (Minecraft.m_91087_().f_91073_ != null) {
            // The client level is handed the server's recipe manager directly, where the game
            // sends the recipes to the client in a packet.
            Minecraft.m_91087_().f_91073_.setRecipeManager(server.m_129894_());
        }
    }

    /** Registers the mod's @Mod.EventBusSubscriber classes on their bus, as Forge's annotation scan does. */
    private void registerSubscribers() {
        try {
            Path root = Path.of(ImmersiveSmithing.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("com/selradex/immersivesmithing"))) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader());
                    Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
                    // Every annotated class is registered here, whatever its value() sides and
                    // modid are, while Forge's scan skips subscribers meant for the other dist or
                    // another mod.
                    if (sub != null) {
                        (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void loadLanguage() {
        // Only this mod's en_us file is read into the global language map, while the game loads
        // language files from every resource pack; if the file is absent, every key stays
        // untranslated.
        InputStream in = ImmersiveSmithing.class.getResourceAsStream("/assets/immersive_smithing/lang/en_us.json");
        if (in == null) {
            return;
        }
        Type type = new TypeToken<Map<String, String>>() { }.getType();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Language.m_128107_().putAll(new Gson().fromJson(reader, type));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one typed line as the player's command and returns what the player was sent. */
    public List<String> run(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        CommandSourceStack source = new CommandSourceStack(server, player, player.permissionLevel, player::m_213846_);
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            player.m_213846_(Component.m_237113_("Unknown or incomplete command, see below for error"));
            player.m_213846_(Component.m_237113_(e.getMessage()));
        }
        for (Component message : player.received) {
            sent.add(message.getString());
        }
        player.received.clear();
        List<String> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }

    /** Logs the player out and stops the server, firing the stop events. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        ServerLifecycleHooks.handleServerStopping(server);
        ServerLifecycleHooks.handleServerStopped(server);
        ConfigTracker.INSTANCE.unloadServerConfigs();
        // Clearing current lets a later boot() construct the mod and a new server again in the
        // same process, which the game never does.
        current = null;
    }
}
