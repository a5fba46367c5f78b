// Stand-in for Fabric Loader's ModContainer: a mod found on the class path.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface ModContainer {
    /** The path inside the mod's root (its class-path folder or jar), empty where absent. */
    Optional<Path> findPath(String file);
}
