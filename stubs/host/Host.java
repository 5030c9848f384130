// Stand-in for what Forge and Minecraft do at start: construct the mod with its mod bus, fire the setup events,
// start an integrated server with one level and one player, and run typed lines as that player's commands.
package host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import net.minecraft.locale.Language;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Host {
    public final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    public final CommandDispatcher<Object> commands = new CommandDispatcher<>();
    /** What the player has been sent and not yet printed. */
    public final List<String> sent = new ArrayList<>();
    private static Host current;

    private Host() {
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
        FMLPaths.setGameDir(Path.of("run"));
        loadLanguage();
        new ImmersiveSmithing();
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    private static void loadLanguage() {
        InputStream in = ImmersiveSmithing.class.getResourceAsStream("/assets/immersive_smithing/lang/en_us.json");
        if (in == null) {
            return;
        }
        Type type = new TypeToken<Map<String, String>>() { }.getType();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Language.m_128107_().putAll(new Gson().fromJson(reader, type));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one typed line as the player's command and returns what the player was sent. */
    public List<String> run(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            commands.execute(command, this);
        } catch (CommandSyntaxException e) {
            sent.add("Unknown or incomplete command, see below for error");
            sent.add(e.getMessage());
        }
        List<String> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }

    public void stop() {
        current = null;
    }
}
