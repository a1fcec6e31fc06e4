// Stand-in for the Paper server API: the state of a sign block, its text as it was when taken.
package org.bukkit.block;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public final class Sign implements BlockState {

  private final Block block;
  private final Map<Side, List<Component>> text;

  Sign(final Block block) {
    this.block = block;
    this.text = new EnumMap<>(block.text);
  }

  public Block getBlock() {
    return this.block;
  }

  public Location getLocation() {
    return this.block.location;
  }

  public SignSide getSide(final Side side) {
    final var lines = this.text.get(side);
    return () -> lines;
  }
}
