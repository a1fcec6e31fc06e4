// Stand-in for the Paper server API: a player, who can also run commands.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

  String getName();
}
