// Stand-in for Fabric Loader's FabricLoader: reads each fabric.mod.json on the class path.
// The game directory is the system property gameDir, else run/ under the working directory.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return new FabricLoader() {
            private final ClassLoader loader = FabricLoader.class.getClassLoader();

            @Override
            public Path getConfigDir() {
                return Path.of(System.getProperty("gameDir", "run"), "config");
            }

            @Override
            public Optional<ModContainer> getModContainer(String id) {
                try {
                    // Reads every fabric.mod.json on the class path on each call, where Fabric
                    // looks up the mods it loaded at start; a file with no id fails the whole
                    // call.
                    for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                        if (id.equals(read(url).get("id").getAsString())) {
                            Path root = "jar".equals(url.getProtocol())
                                    ? FileSystems.newFileSystem(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())).getPath("/")
                                    : Path.of(url.toURI()).getParent();
                            return Optional.of(file -> Optional.of(root.resolve(file)).filter(Files::exists));
                        }
                    }
                    return Optional.empty();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public <T> List<T> getEntrypoints(String key, Class<T> type) {
                List<T> entrypoints = new ArrayList<>();
                try {
                    for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                        JsonObject declared = read(url).getAsJsonObject("entrypoints");
                        if (declared != null && declared.has(key)) {
                            for (JsonElement name : declared.getAsJsonArray(key)) {
                                // Each call makes new instances, and each entry must be a plain
                                // class name, whereas Fabric also accepts Class::member entries
                                // and object entries with an adapter.
                                entrypoints.add(type.cast(Class.forName(name.getAsString(), true, loader).getDeclaredConstructor().newInstance()));
                            }
                        }
                    }
                    return entrypoints;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            private JsonObject read(URL url) throws Exception {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(reader).getAsJsonObject();
                }
            }
        };
    }

    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);

    /** The classes that fabric.mod.json names under entrypoints.key, each made with its no-argument constructor. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
