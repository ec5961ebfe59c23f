// Stand-in for FML's loading of a mod: constructs its @Mod classes, registers its subscribers, binds registries, loads configs.
package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Loader {
    static {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public final IEventBus modBus = BusBuilder.builder().build();
    public final IEventBus gameBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer();

    public Loader(Path gameDir, boolean client, Class<?>... classes) throws Exception {
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        for (Class<?> modClass : classes) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(dist)) {
                Constructor<?> constructor = modClass.getConstructors()[0];
                // Each parameter that is not an IEventBus gets the container here, while FML also
                // accepts a Dist parameter.
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                        .map(type -> type == IEventBus.class ? modBus : container).toArray());
            }
            // The subscriber's dists are not checked here, while FML registers a subscriber only
            // on the dists it names.
            if (modClass.isAnnotationPresent(EventBusSubscriber.class)) {
                gameBus.register(modClass);
            }
        }
        modBus.post(new RegisterEvent());
        for (ModConfig config : container.configs) {
            loadConfig(config.spec(), gameDir.resolve("config").resolve(config.fileName()));
        }
    }

    @SuppressWarnings("unchecked")
    private static void loadConfig(ModConfigSpec spec, Path file) throws Exception {
        boolean exists = Files.exists(file);
        CommentedConfig toml = exists ? TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR)
                : TomlFormat.newConfig(LinkedHashMap::new);
        for (ModConfigSpec.ConfigValue<?> entry : spec.values) {
            if (!toml.contains(entry.path)) {
                toml.set(entry.path, entry.defaultValue);
                if (entry.comment.length > 0) {
                    toml.setComment(entry.path, " " + String.join("\n ", entry.comment));
                }
            }
            Object value = toml.get(entry.path);
            ((ModConfigSpec.ConfigValue<Object>) entry).value = entry.defaultValue instanceof Double
                    ? ((Number) value).doubleValue() : value;
        }
        // An existing file is left unchanged even when entries were added to it, while FML writes
        // the corrected config back.
        if (!exists) {
            Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(toml, file, WritingMode.REPLACE);
        }
    }

    public void runData(Path output) throws Exception {
        for (DataProvider provider : modBus.post(new GatherDataEvent.Client(new PackOutput(output))).providers) {
            provider.run();
        }
    }
}
