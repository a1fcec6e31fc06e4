// Stand-in for the Paper server API: a mapping within a configuration file.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSection {

  protected final Map<String, Object> values;

  public ConfigurationSection(final Map<String, Object> values) {
    this.values = values;
  }

  /**
   * The section's own keys in file order, nested mappings as sections, as the server gives them,
   * and lists as Lists. Deep listing is not stood in for: no caller asks for it.
   */
  @SuppressWarnings("unchecked")
  public Map<String, Object> getValues(final boolean deep) {
    final var values = new LinkedHashMap<>(this.values);
    values.replaceAll((key, value) -> value instanceof final Map<?, ?> map
        ? new ConfigurationSection((Map<String, Object>) map)
        : value);
    return values;
  }
}
