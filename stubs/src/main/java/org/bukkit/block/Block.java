// Stand-in for the Paper server API: a block in a world; a sign's holds the text of both sides.
package org.bukkit.block;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.sign.Side;

public final class Block {

  final Location location;
  final Map<Side, List<Component>> text = new EnumMap<>(Side.class);
  private final Material type;

  /**
   * Both sides start blank.
   */
  public Block(final Location location, final Material type) {
    this.location = location;
    this.type = type;
    for (final var side : Side.values()) {
      this.text.put(side, Collections.nCopies(4, Component.empty()));
    }
  }

  public Material getType() {
    return this.type;
  }

  /**
   * A sign's state holds the text as it is now; later edits do not change it.
   */
  public BlockState getState() {
    return this.type.name().endsWith("SIGN") ? new Sign(this) : new BlockState() { };
  }

  /**
   * Bukkit's Block has no such method; this stub's host writes sign text with it.
   */
  public void setLines(final Side side, final List<Component> lines) {
    this.text.put(side, List.copyOf(lines));
  }
}
