/*
 * Handles the plug-in's one command and its completion: onCommand picks an action from the first
 * argument and replies through the sender, taking every text from Messages and the plug-in's
 * metadata, and delegating reload to the plug-in. onTabComplete offers subcommand names only while
 * the first argument is typed.
 */
package com.zalsaria.play.peanutSignLogs;

import com.zalsaria.play.peanutSignLogs.config.Messages;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jspecify.annotations.NullMarked;

/**
 * The /peanut-sign-logs command: help, version and reload.
 */
@NullMarked
public final class MainCommand implements CommandExecutor, TabCompleter {

  /**
   * Also the order in which completions are shown; an entry without its own case in onCommand
   * falls through to help.
   */
  private static final List<String> SUBCOMMANDS = List.of("help", "reload", "version");

  private final PeanutSignLogs plugin;
  private final Messages messages;

  public MainCommand(final PeanutSignLogs plugin, final Messages messages) {
    this.plugin = plugin;
    this.messages = messages;
  }

  /**
   * No argument, help or any unknown one shows help. A failed reload throws on to the server, so
   * nothing says reloaded.
   */
  @Override
  public boolean onCommand(
      final CommandSender sender,
      final Command command,
      final String label,
      final String[] args) {
    // Matching here is case-sensitive, unlike completion, so "RELOAD" shows help; arguments after
    // the first are ignored.
    switch (args.length == 0 ? "help" : args[0]) {
      case "version" -> sender.sendMessage(this.messages.version(this.plugin.getPluginMeta()));
      case "reload" -> {
        this.plugin.reload();
        sender.sendMessage(this.messages.reloaded());
      }
      default -> sender.sendMessage(this.messages.help());
    }
    // Always true, so the server never adds the command's usage message after the reply.
    return true;
  }

  /**
   * Completes the first argument with the subcommands that start with it, ignoring case.
   */
  @Override
  public List<String> onTabComplete(
      final CommandSender sender,
      final Command command,
      final String label,
      final String[] args) {
    if (args.length != 1) {
      return List.of();
    }
    // Example: "RE" matches only reload, and an empty argument matches all three; an argument
    // longer than a name never matches it.
    return SUBCOMMANDS.stream()
        .filter(subcommand -> subcommand.regionMatches(true, 0, args[0], 0, args[0].length()))
        .toList();
  }
}
