// Stand-in for the Bukkit/Paper server API: any entity in the world.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

/**
 * Declares a subset of the server API's Entity; calls beyond it do not compile here.
 */
public interface Entity {
    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    double getHeight();

    /** Moves the entity; refuses (false) while it carries passengers. */
    boolean teleport(Location location);

    void setRotation(float yaw, float pitch);

    void setVelocity(Vector velocity);

    boolean isDead();

    void remove();

    List<Entity> getPassengers();

    Entity getPassenger();

    boolean addPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    boolean eject();

    Entity getVehicle();

    boolean leaveVehicle();

    boolean isInsideVehicle();

    void setMetadata(String key, MetadataValue value);

    boolean hasMetadata(String key);

    List<MetadataValue> getMetadata(String key);

    Set<String> getScoreboardTags();

    boolean addScoreboardTag(String tag);

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);

    void setGravity(boolean gravity);

    void setInvulnerable(boolean invulnerable);

    void setSilent(boolean silent);

    void setGlowing(boolean glowing);

    boolean isPersistent();

    void setPersistent(boolean persistent);
}
