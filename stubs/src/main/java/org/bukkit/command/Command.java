// Stand-in for the Paper server API: a command.
package org.bukkit.command;

public abstract class Command {
}
