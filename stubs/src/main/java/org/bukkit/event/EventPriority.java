// Stand-in for the Paper server API: when a handler runs among others.
package org.bukkit.event;

/**
 * Bukkit's also has LOWEST, LOW, HIGH and HIGHEST.
 */
public enum EventPriority {
  NORMAL,
  MONITOR
}
