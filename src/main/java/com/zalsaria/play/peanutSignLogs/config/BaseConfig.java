/*
 * Loads a plugin YAML file from the data folder, first copying the bundled resource of the same
 * path there if the file is absent, and optionally layers the bundled copy underneath as defaults.
 * Subclasses read the loaded YamlConfiguration through the protected config field.
 */
package com.zalsaria.play.peanutSignLogs.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jspecify.annotations.NullMarked;

/**
 * Base class for configuration files.
 */
@NullMarked
public abstract class BaseConfig {

  protected YamlConfiguration config;

  private final String resourcePath;
  private final Plugin plugin;
  private final File file;

  protected BaseConfig(final Plugin plugin, final String resourcePath) {
    this.plugin = plugin;
    this.config = new YamlConfiguration();
    this.resourcePath = resourcePath;
    this.file = new File(plugin.getDataFolder(), resourcePath);
  }

  public void load(final boolean loadDefaults) {
    this.plugin.getDataFolder().mkdirs();
    // Parsing goes into a fresh object that replaces config only at the end, so a failed load
    // throws and leaves the previous configuration in place.
    final var newConfig = new YamlConfiguration();

    if (!this.file.exists()) {
      this.plugin.saveResource(this.resourcePath, false);
    }

    try {
      newConfig.load(this.file);

      if (loadDefaults) {
        final var defaultStream = Objects.requireNonNull(
            this.plugin.getResource(this.resourcePath),
            "Missing bundled resource: " + this.resourcePath);
        try (final var defaultReader = new InputStreamReader(defaultStream, StandardCharsets.UTF_8)) {
          final var defaults = YamlConfiguration.loadConfiguration(defaultReader);
          // Keys missing from the user's file then resolve to the bundled values when read.
          newConfig.addDefaults(defaults);
        }
      }
    } catch (final IOException | InvalidConfigurationException e) {
      throw new RuntimeException("Failed to load config", e);
    }

    this.config = newConfig;
  }

  public void load() {
    this.load(true);
  }
}
