// Stand-in for the Bukkit/Paper server API: a task handed to the scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * A concrete class here, unlike Bukkit's interface, and it has no getOwner or isSync.
 */
public class BukkitTask {
    final int id;
    final Plugin plugin;
    final Runnable runnable;
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(int id, Plugin plugin, Runnable runnable, long nextTick, long period) {
        this.id = id;
        this.plugin = plugin;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public int getTaskId() {
        return id;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
