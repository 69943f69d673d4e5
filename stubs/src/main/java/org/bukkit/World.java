// Stand-in for the Bukkit/Paper server API: the one in-memory world, its chunks and entities.
package org.bukkit;

import java.util.*;

import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.*;
import org.bukkit.entity.*;

public class World {
    private final CraftServer server;
    private final String name;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private int lastEntityId;

    public World(CraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public CraftServer getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public Chunk getChunkAt(int x, int z) {
        // Builds the Chunk object on first request, and a new Chunk starts out loaded. Bukkit's
        // getChunkAt loads the chunk from the world instead.
        return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xffffffffL), key -> new Chunk(this, x, z));
    }

    /** Whether the chunk at these chunk coordinates is loaded; asking does not load it. */
    public boolean isChunkLoaded(int x, int z) {
        return getChunkAt(x, z).isLoaded();
    }

    /** Live entities, players included, in spawn order. */
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Live entities in the box centred on the location with the given half sizes. */
    public List<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            // Tests only each entity's location point, whereas Bukkit tests the entity's bounding
            // box against the box.
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                found.add(entity);
            }
        }
        return found;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Location at = new Location(this, location.getX(), location.getY(), location.getZ(), location.getYaw(),
                location.getPitch());
        CraftEntity entity = switch (type) {
            case PLAYER -> throw new IllegalArgumentException("Players cannot be spawned");
            case ARMOR_STAND -> new CraftArmorStand(at, type);
            case MINECART -> new CraftMinecart(at, type);
            case FALLING_BLOCK -> new CraftFallingBlock(at, type);
            default -> new CraftAgeable(at, type);
        };
        return addEntity(entity);
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        CraftFallingBlock block = (CraftFallingBlock) spawnEntity(location, EntityType.FALLING_BLOCK);
        block.setBlockData(data);
        return block;
    }

    public int nextEntityId() {
        return ++lastEntityId;
    }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
