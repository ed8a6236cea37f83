// Stand-in for NeoForge's mod loader: finds the mod's classes, builds the buses, constructs the mod and runs its setup.
package net.neoforged.fml;

import com.pixelmonmod.pixelmon.Pixelmon;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ModLoader {
    private final IEventBus gameBus = BusBuilder.builder().build();

    private ModLoader() {
    }

    /**
     * Loads the mods of the class folder holding META-INF/neoforge.mods.toml, beside the other mods
     * named (such as stellar_aura), with fresh buses for this boot.
     */
    public static ModLoader load(Set<String> otherMods) throws ReflectiveOperationException, IOException {
        ModLoader loader = new ModLoader();
        IEventBus modBus = BusBuilder.builder().build();
        Pixelmon.EVENT_BUS = BusBuilder.builder().build();
        NetworkRegistry.clear();

        List<Class<?>> classes = modClasses();
        Set<String> modIds = new HashSet<>(otherMods);
        classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).forEach(c -> modIds.add(c.getAnnotation(Mod.class).value()));
        ModList.setLoadedMods(modIds);

        for (Class<?> modClass : classes) {
            // Each mod class needs a constructor taking exactly one IEventBus; NeoForge also
            // accepts other parameters, such as the mod container.
            if (modClass.isAnnotationPresent(Mod.class)) modClass.getConstructor(IEventBus.class).newInstance(modBus);
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // Subscriber classes are registered only now, all on the game bus and after the setup
        // events, whereas NeoForge registers them while mods are constructed.
        classes.stream().filter(c -> c.isAnnotationPresent(EventBusSubscriber.class)).forEach(loader.gameBus::register);
        return loader;
    }

    public IEventBus gameBus() {
        return gameBus;
    }

    private static List<Class<?>> modClasses() throws IOException {
        URL metadata = ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (metadata == null) throw new IOException("No META-INF/neoforge.mods.toml on the class path");
        Path root;
        try {
            root = Path.of(metadata.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                    .map(ModLoader::classOrNull).filter(c -> c != null).toList();
        }
    }

    private static Class<?> classOrNull(String name) {
        try {
            return Class.forName(name, false, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
