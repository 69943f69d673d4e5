// Stand-in for ClearLag: fired before a sweep removes the listed entities of a world.
package me.minebuilders.clearlag.events;

import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityRemoveEvent extends Event {
    private final List<Entity> entities;
    private final World world;

    public EntityRemoveEvent(List<Entity> entities, World world) {
        this.entities = entities;
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    /** The entities about to be removed; listeners may take some out. */
    public List<Entity> getEntityList() {
        return entities;
    }
}
