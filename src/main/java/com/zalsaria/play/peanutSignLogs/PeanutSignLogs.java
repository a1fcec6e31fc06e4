/*
 * Wires the plugin together: configuration and message holders are built when the plugin is
 * constructed and loaded on enable, and then a sign listener and a command handler are registered
 * with the server. If loading fails, the plugin disables itself before anything is registered.
 */
package com.zalsaria.play.peanutSignLogs;

import com.zalsaria.play.peanutSignLogs.config.Config;
import com.zalsaria.play.peanutSignLogs.config.Messages;

import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.jspecify.annotations.NullMarked;

/**
 * Main class for the plugin.
 */
@NullMarked
public final class PeanutSignLogs extends JavaPlugin {

  private static final String COMMAND_NAME = "peanut-sign-logs";

  private final Config config;
  private final Messages messages;

  public PeanutSignLogs() {
    this.config = new Config(this);
    this.messages = new Messages(this);
  }

  @Override
  public void onEnable() {
    try {
      // Wrapped I/O and YAML parse errors from BaseConfig and NullPointerExceptions from missing
      // keys are all RuntimeExceptions, so any of them ends up here.
      reload();
    } catch (final RuntimeException exception) {
      getLogger().log(Level.SEVERE,
          "Failed to load peanut-sign-logs configuration",
          exception);
      getServer().getPluginManager().disablePlugin(this);
      // Returning here keeps the listener and command from being registered on a plugin that is
      // being disabled.
      return;
    }

    final PluginCommand command = Objects.requireNonNull(
        getServer().getPluginCommand(COMMAND_NAME),
        "Missing plugin command: " + COMMAND_NAME);
    final var handler = new MainCommand(this, this.messages);

    getServer().getPluginManager().registerEvents(
        new SignsListener(this.config, getLogger()),
        this);
    command.setExecutor(handler);
    command.setTabCompleter(handler);
    getLogger().info("peanut-sign-logs enabled");
  }

  public void reload() {
    // Config loads before messages, so if messages then fail, the newly loaded config is already
    // in effect.
    this.config.load();
    this.messages.load();
  }

  @Override
  public void onDisable() {
    getLogger().info("peanut-sign-logs disabled");
  }
}
