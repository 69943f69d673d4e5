// Stand-in for the Bukkit/Paper server API: marks a class holding event handlers.
package org.bukkit.event;

public interface Listener {
}
