// Stand-in for the Bukkit/Paper server: the server side of every entity, with its position handle.
package org.bukkit.craftbukkit.entity;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

public class CraftEntity implements Entity {
    private final int id;
    protected UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private Location location;
    private boolean dead;
    private final List<CraftEntity> passengers = new ArrayList<>();
    private CraftEntity vehicle;
    private boolean dismounting;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private String customName;
    private boolean persistent = true;
    /** Flags and values the plugins set that this server keeps but does not act on. */
    protected final Map<String, Object> settings = new HashMap<>();

    public CraftEntity(Location location, EntityType type) {
        this.location = location.clone();
        this.type = type;
        this.id = location.getWorld().nextEntityId();
    }

    public Handle getHandle() {
        return new Handle(this);
    }

    public static class Handle {
        private final CraftEntity entity;

        private Handle(CraftEntity entity) {
            this.entity = entity;
        }

        /** Moves the entity and carries its passengers along. */
        public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
            entity.location = new Location(entity.getWorld(), x, y, z, yaw, pitch);
            entity.carryPassengers();
        }
    }

    private void carryPassengers() {
        for (CraftEntity passenger : passengers) {
            passenger.location.setX(location.getX());
            passenger.location.setY(location.getY());
            passenger.location.setZ(location.getZ());
            passenger.carryPassengers();
        }
    }

    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Fixed value per type; the real server reads the current bounding box, so a small armor stand
     * or a baby mob is shorter there.
     */
    public double getHeight() {
        return switch (type) {
            case ARMOR_STAND -> 1.975;
            case PLAYER -> 1.8;
            case ZOMBIE -> 1.95;
            case HORSE -> 1.6;
            case COW -> 1.4;
            case SHEEP -> 1.3;
            case FALLING_BLOCK -> 0.98;
            case PIG, PARROT -> 0.9;
            case MINECART, CHICKEN -> 0.7;
            case RABBIT -> 0.5;
        };
    }

    public boolean teleport(Location to) {
        if (!passengers.isEmpty() || dead) {
            return false;
        }
        leaveVehicle();
        // Keeps the entity in its own world and ignores the target's; a real teleport can move it
        // into another world.
        location = new Location(getWorld(), to.getX(), to.getY(), to.getZ(), to.getYaw(), to.getPitch());
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    /**
     * Only recorded; on a real server the velocity moves the entity.
     */
    public void setVelocity(Vector velocity) {
        settings.put("velocity", velocity);
    }

    public boolean isDead() {
        return dead;
    }

    /** Drops the passengers, leaves the vehicle, marks the entity dead and takes it out of the world. */
    public void remove() {
        if (dead) {
            return;
        }
        eject();
        leaveVehicle();
        dead = true;
        getWorld().removeEntity(this);
    }

    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    public Entity getPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean addPassenger(Entity passenger) {
        CraftEntity rider = (CraftEntity) passenger;
        if (rider.vehicle == this) {
            return true;
        }
        if (rider == this || dead || rider.dead) {
            return false;
        }
        rider.leaveVehicle();
        rider.vehicle = this;
        passengers.add(rider);
        rider.location.setX(location.getX());
        rider.location.setY(location.getY());
        rider.location.setZ(location.getZ());
        rider.carryPassengers();
        return true;
    }

    public boolean removePassenger(Entity passenger) {
        return ((CraftEntity) passenger).vehicle == this && passenger.leaveVehicle();
    }

    public boolean eject() {
        if (passengers.isEmpty()) {
            return false;
        }
        for (CraftEntity passenger : new ArrayList<>(passengers)) {
            passenger.leaveVehicle();
        }
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /**
     * Fires EntityDismountEvent (unless one for this entity is already running), then takes the
     * entity off its vehicle if it is still on it.
     */
    public boolean leaveVehicle() {
        CraftEntity from = vehicle;
        if (from == null) {
            return false;
        }
        if (!dismounting) {
            dismounting = true;
            try {
                // This event cannot be cancelled, unlike the server API's, where a listener may
                // keep the entity mounted.
                getWorld().getServer().getPluginManager().callEvent(new EntityDismountEvent(this, from));
            } finally {
                dismounting = false;
            }
        }
        if (vehicle == from) {
            from.passengers.remove(this);
            vehicle = null;
        }
        return true;
    }

    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    /**
     * Replaces every value under the key; real Bukkit keeps one value per owning plugin and
     * replaces only that plugin's.
     */
    public void setMetadata(String key, MetadataValue value) {
        metadata.put(key, new ArrayList<>(List.of(value)));
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    public Set<String> getScoreboardTags() {
        return tags;
    }

    public boolean addScoreboardTag(String tag) {
        return tags.add(tag);
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    /**
     * This and the setters below only record the value; the real server applies each one to the
     * entity.
     */
    public void setCustomNameVisible(boolean visible) {
        settings.put("customNameVisible", visible);
    }

    public void setGravity(boolean gravity) {
        settings.put("gravity", gravity);
    }

    public void setInvulnerable(boolean invulnerable) {
        settings.put("invulnerable", invulnerable);
    }

    public void setSilent(boolean silent) {
        settings.put("silent", silent);
    }

    public void setGlowing(boolean glowing) {
        settings.put("glowing", glowing);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
