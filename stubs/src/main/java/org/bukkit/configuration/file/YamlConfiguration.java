// Stand-in for the Paper server API: a YAML configuration file, read with SnakeYAML, whose missing
// keys fall back to defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

  private YamlConfiguration defaults;

  public YamlConfiguration() {
    super(new LinkedHashMap<>());
  }

  public static YamlConfiguration loadConfiguration(final Reader reader) {
    final var config = new YamlConfiguration();
    try {
      config.load(reader);
    } catch (final InvalidConfigurationException exception) {
      // Bukkit logs this failure and returns the configuration instead of throwing.
      throw new IllegalArgumentException("Cannot load configuration", exception);
    }
    return config;
  }

  public void load(final File file) throws IOException, InvalidConfigurationException {
    try (final var reader = Files.newBufferedReader(file.toPath())) {
      this.load(reader);
    }
  }

  /**
   * A syntax error, or a top level that is not a mapping, throws; an empty file has no keys.
   */
  @SuppressWarnings("unchecked")
  private void load(final Reader reader) throws InvalidConfigurationException {
    final Object root;
    try {
      root = new Yaml().load(reader);
    } catch (final YAMLException exception) {
      throw new InvalidConfigurationException("Invalid YAML", exception);
    }
    if (root != null && !(root instanceof Map)) {
      throw new InvalidConfigurationException("Top level is not a mapping", null);
    }
    this.values.clear();
    if (root != null) {
      this.values.putAll((Map<String, Object>) root);
    }
  }

  /**
   * Keys that this file lacks, or leaves empty, are read from the defaults instead.
   */
  public void addDefaults(final YamlConfiguration defaults) {
    this.defaults = defaults;
  }

  public String getString(final String path) {
    final var value = this.get(path);
    return value == null ? null : value.toString();
  }

  public boolean getBoolean(final String path) {
    // A value that is not a boolean gives false here, where Bukkit falls back to the default's
    // boolean.
    return this.get(path) instanceof final Boolean value && value;
  }

  @SuppressWarnings("unchecked")
  public ConfigurationSection getConfigurationSection(final String path) {
    return this.get(path) instanceof final Map<?, ?> map
        ? new ConfigurationSection((Map<String, Object>) map)
        : null;
  }

  /**
   * Follows a dotted path such as "webhook.url" through nested mappings.
   */
  private Object get(final String path) {
    Object value = this.values;
    for (final var key : path.split("\\.")) {
      value = value instanceof final Map<?, ?> map ? map.get(key) : null;
    }
    return value == null && this.defaults != null ? this.defaults.get(path) : value;
  }
}
