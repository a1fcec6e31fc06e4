// Stand-in for the Paper server API: a few kinds of sign, and one block that is not a sign.
package org.bukkit;

public enum Material {
  OAK_SIGN,
  OAK_WALL_SIGN,
  OAK_HANGING_SIGN,
  STONE
}
