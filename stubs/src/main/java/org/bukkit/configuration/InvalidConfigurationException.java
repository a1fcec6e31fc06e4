// Stand-in for the Paper server API: a configuration file that is not valid YAML of a mapping.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

  public InvalidConfigurationException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
