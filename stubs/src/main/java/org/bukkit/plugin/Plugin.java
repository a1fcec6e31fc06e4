// Stand-in for the Paper server API: a plug-in, with the files bundled in its jar.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public interface Plugin {

  File getDataFolder();

  /**
   * Copies a file bundled in the plug-in's jar into its data folder; an existing file stays unless
   * replace is set, and a file the jar lacks throws IllegalArgumentException.
   */
  default void saveResource(final String path, final boolean replace) {
    final var target = new File(this.getDataFolder(), path);
    try (final var in = this.getResource(path)) {
      if (in == null) {
        throw new IllegalArgumentException("The plug-in's jar has no resource " + path);
      }
      // A kept existing file is silent here, whereas Bukkit logs a warning that it already exists.
      if (replace || !target.exists()) {
        target.getParentFile().mkdirs();
        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (final IOException exception) {
      throw new UncheckedIOException(exception);
    }
  }

  /**
   * A file bundled in the plug-in's jar, or null when it has none.
   */
  default InputStream getResource(final String path) {
    return this.getClass().getClassLoader().getResourceAsStream(path);
  }
}
