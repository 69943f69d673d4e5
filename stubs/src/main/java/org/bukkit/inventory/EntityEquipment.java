// Stand-in for the Bukkit/Paper server API: the items a living entity wears and holds.
package org.bukkit.inventory;

/**
 * Only holds the items; the real equipment dresses the entity and reads every slot.
 */
public class EntityEquipment {
    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;
    private ItemStack mainHand;
    private ItemStack offHand;

    public ItemStack getHelmet() {
        return helmet;
    }

    public void setHelmet(ItemStack item) {
        helmet = item;
    }

    public void setChestplate(ItemStack item) {
        chestplate = item;
    }

    public void setLeggings(ItemStack item) {
        leggings = item;
    }

    public void setBoots(ItemStack item) {
        boots = item;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    public void setItemInHand(ItemStack item) {
        mainHand = item;
    }
}
