// Stand-in for the Paper server API: a block is destroyed by no player, and is still there.
package com.destroystokyo.paper.event.block;

import org.bukkit.block.Block;

/**
 * Cannot be cancelled here, unlike Paper's.
 */
public record BlockDestroyEvent(Block getBlock) {
}
