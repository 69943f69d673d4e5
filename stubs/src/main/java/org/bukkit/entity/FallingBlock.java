// Stand-in for the Bukkit/Paper server API: a falling block entity.
package org.bukkit.entity;

public interface FallingBlock extends Entity {
    void setDropItem(boolean drop);
}
