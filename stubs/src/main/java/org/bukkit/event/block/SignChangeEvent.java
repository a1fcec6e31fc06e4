// Stand-in for the Paper server API: a player writes new lines on one side of a sign.
package org.bukkit.event.block;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Block;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;

/**
 * Lines cannot be changed here, unlike Bukkit's.
 */
public record SignChangeEvent(Block getBlock, Player getPlayer, Side getSide, List<Component> lines) {
}
