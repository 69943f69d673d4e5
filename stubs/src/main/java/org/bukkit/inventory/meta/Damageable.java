// Stand-in for the Bukkit/Paper server API: meta of an item that takes damage.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    void setDamage(int damage);
}
