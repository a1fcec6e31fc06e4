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
   * The section's own keys in file order, nested mappings as Maps and lists as Lists. Deep listing
   * is not stood in for: no caller asks for it.
   */
  public Map<String, Object> getValues(final boolean deep) {
    return new LinkedHashMap<>(this.values);
  }
}
