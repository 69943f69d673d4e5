// Stand-in for ClearLag: the lag-clearing plugin whose sweep removes the world's loose entities.
package me.minebuilders.clearlag;

import java.util.ArrayList;
import java.util.List;

import me.minebuilders.clearlag.events.EntityRemoveEvent;

import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ClearLag extends JavaPlugin {
    /**
     * Lists each world's live non-player entities, fires EntityRemoveEvent, removes those still
     * listed and prints "[ClearLag] Removed n entities".
     */
    public int sweep() {
        int removed = 0;
        for (World world : getServer().getWorlds()) {
            List<Entity> entities = new ArrayList<>();
            for (Entity entity : world.getEntities()) {
                if (!(entity instanceof Player)) {
                    entities.add(entity);
                }
            }
            getServer().getPluginManager().callEvent(new EntityRemoveEvent(entities, world));
            for (Entity entity : entities) {
                if (!entity.isDead()) {
                    entity.remove();
                    removed++;
                }
            }
        }
        ((CraftServer) getServer()).print("[ClearLag] Removed " + removed + " entities");
        return removed;
    }
}
