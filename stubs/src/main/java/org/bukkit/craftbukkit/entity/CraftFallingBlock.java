// Stand-in for the Bukkit/Paper server: the server side of a falling block.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;

public class CraftFallingBlock extends CraftEntity implements FallingBlock {
    public CraftFallingBlock(Location location, EntityType type) {
        super(location, type);
    }

    public void setBlockData(BlockData blockData) {
        settings.put("blockData", blockData);
    }

    public void setDropItem(boolean drop) {
        settings.put("dropItem", drop);
    }
}
