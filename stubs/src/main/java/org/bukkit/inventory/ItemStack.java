// Stand-in for the Bukkit/Paper server API: an item with its meta data.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta = new Meta();
    private short durability;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** The item's meta (null for air), also a Damageable. */
    public ItemMeta getItemMeta() {
        // Returns the same object every call, so edits stick without setItemMeta; the real
        // ItemStack hands out a copy.
        return type == Material.AIR ? null : meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    private static class Meta implements Damageable {
        private Integer customModelData;
        private boolean unbreakable;
        private int damage;

        public void setCustomModelData(Integer data) {
            customModelData = data;
        }

        public int getCustomModelData() {
            return customModelData == null ? 0 : customModelData;
        }

        public void setUnbreakable(boolean unbreakable) {
            this.unbreakable = unbreakable;
        }

        public void setDamage(int damage) {
            this.damage = damage;
        }
    }
}
