// Stand-in for the Bukkit/Paper server API: a block of a chunk.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    Location getLocation();
}
