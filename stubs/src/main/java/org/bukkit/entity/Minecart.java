// Stand-in for the Bukkit/Paper server API: a minecart.
package org.bukkit.entity;

public interface Minecart extends Entity {
    void setMaxSpeed(double speed);
}
