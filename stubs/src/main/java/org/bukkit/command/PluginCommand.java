// Stand-in for the Paper server API: a command that plugin.yml declares, run by the plug-in's
// executor and completed by its tab completer.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {

  private CommandExecutor executor;
  private TabCompleter completer;

  public void setExecutor(final CommandExecutor executor) {
    this.executor = executor;
  }

  public void setTabCompleter(final TabCompleter completer) {
    this.completer = completer;
  }

  public boolean execute(final CommandSender sender, final String label, final String[] args) {
    // The executor's result is ignored here; Bukkit sends the command's usage message when it is
    // false.
    return this.executor.onCommand(sender, this, label, args);
  }

  public List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) {
    return this.completer.onTabComplete(sender, this, alias, args);
  }
}
