// Stand-in for the Paper server API: a place in a world.
package org.bukkit;

public record Location(World getWorld, double x, double y, double z) {

  public int getBlockX() {
    return (int) Math.floor(this.x);
  }

  public int getBlockY() {
    return (int) Math.floor(this.y);
  }

  public int getBlockZ() {
    return (int) Math.floor(this.z);
  }
}
