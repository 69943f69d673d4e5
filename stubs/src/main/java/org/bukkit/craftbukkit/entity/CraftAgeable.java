// Stand-in for the Bukkit/Paper server: the server side of a mob with a baby form.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;

public class CraftAgeable extends CraftLivingEntity implements Ageable {
    public CraftAgeable(Location location, EntityType type) {
        super(location, type);
    }

    public void setAdult() {
        settings.put("adult", true);
    }
}
