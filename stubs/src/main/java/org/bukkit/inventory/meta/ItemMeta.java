// Stand-in for the Bukkit/Paper server API: an item's meta data.
package org.bukkit.inventory.meta;

public interface ItemMeta {
    void setCustomModelData(Integer data);

    int getCustomModelData();

    void setUnbreakable(boolean unbreakable);
}
