// Stand-in for the Paper server API: the server's side of a plug-in's listeners and state.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

  void registerEvents(Listener listener, Plugin plugin);

  void disablePlugin(Plugin plugin);
}
