// Stand-in for the Paper server API: a player breaks a block, which is still there.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Cannot be cancelled here, unlike Bukkit's.
 */
public record BlockBreakEvent(Block getBlock, Player getPlayer) {
}
