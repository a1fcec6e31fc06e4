// Stand-in for the Paper server API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

  /**
   * Taken from the server that is creating the plug-in, so that it is set before a subclass
   * constructor body runs.
   */
  private final Server server = Server.loading;

  @Override
  public File getDataFolder() {
    return this.server.dataFolder;
  }

  public Logger getLogger() {
    return this.server.logger;
  }

  public Server getServer() {
    return this.server;
  }

  public PluginMeta getPluginMeta() {
    return this.server.meta;
  }

  public void onEnable() {
  }

  public void onDisable() {
  }
}
