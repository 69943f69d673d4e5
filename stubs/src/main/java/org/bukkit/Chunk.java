// Stand-in for the Bukkit/Paper server API: a 16 x 16 column of the world that loads and unloads.
package org.bukkit;

import java.util.*;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.Plugin;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private boolean loaded = true;
    private boolean forceLoaded;
    private final Set<Plugin> tickets = new HashSet<>();

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads the chunk; fires ChunkLoadEvent when it was unloaded. */
    public boolean load() {
        if (!loaded) {
            loaded = true;
            world.getServer().getPluginManager().callEvent(new ChunkLoadEvent(this));
        }
        return true;
    }

    /**
     * Unloads the chunk unless it is force-loaded or ticketed: fires ChunkUnloadEvent, then removes
     * its non-persistent entities. Returns false when the chunk stays loaded.
     */
    public boolean unload() {
        if (forceLoaded || !tickets.isEmpty()) {
            return false;
        }
        if (loaded) {
            world.getServer().getPluginManager().callEvent(new ChunkUnloadEvent(this));
            loaded = false;
            for (Entity entity : getEntities()) {
                if (!entity.isPersistent()) {
                    entity.remove();
                }
            }
        }
        return true;
    }

    /** Live entities whose location is in this chunk. */
    public Entity[] getEntities() {
        List<Entity> inside = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            Location at = entity.getLocation();
            if (at.getBlockX() >> 4 == x && at.getBlockZ() >> 4 == z) {
                inside.add(entity);
            }
        }
        return inside.toArray(new Entity[0]);
    }

    public Block getBlock(int blockX, int blockY, int blockZ) {
        return () -> new Location(world, (x << 4) + blockX, blockY, (z << 4) + blockZ);
    }

    public void setForceLoaded(boolean forceLoaded) {
        this.forceLoaded = forceLoaded;
    }

    public boolean isForceLoaded() {
        return forceLoaded;
    }

    public boolean addPluginChunkTicket(Plugin plugin) {
        return tickets.add(plugin);
    }

    public boolean removePluginChunkTicket(Plugin plugin) {
        return tickets.remove(plugin);
    }
}
