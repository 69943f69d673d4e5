// Stand-in for the Bukkit/Paper server API: runs plugin tasks on server ticks (20 a second).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final CraftServer server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int lastTaskId;

    public BukkitScheduler(CraftServer server) {
        this.server = server;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(period, 1));
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : tasks) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException for a disabled plugin; this stub throws
            // IllegalStateException instead.
            throw new IllegalStateException("Plugin " + plugin.getName() + " attempted to register a task while disabled");
        }
        BukkitTask task = new BukkitTask(++lastTaskId, plugin, runnable, currentTick + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    /** Runs one server tick: every due task, in the order the tasks were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) {
                continue;
            }
            if (task.period == 0) {
                tasks.remove(task);
            } else {
                task.nextTick += task.period;
            }
            try {
                task.runnable.run();
            } catch (Throwable ex) {
                server.reportError("Task #" + task.id + " for " + task.plugin.getName() + " generated an exception", ex);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
