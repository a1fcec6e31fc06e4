// Stand-in for the Paper server API: whoever runs a command; messages are Adventure's.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
}
