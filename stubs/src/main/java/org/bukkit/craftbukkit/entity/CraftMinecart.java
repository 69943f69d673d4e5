// Stand-in for the Bukkit/Paper server: the server side of a minecart.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;

public class CraftMinecart extends CraftEntity implements Minecart {
    public CraftMinecart(Location location, EntityType type) {
        super(location, type);
    }

    public void setMaxSpeed(double speed) {
        settings.put("maxSpeed", speed);
    }
}
