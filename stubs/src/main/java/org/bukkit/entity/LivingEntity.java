// Stand-in for the Bukkit/Paper server API: a mob, armor stand or player.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    boolean addPotionEffect(PotionEffect effect);

    EntityEquipment getEquipment();

    void setAI(boolean ai);

    void setCollidable(boolean collidable);

    void setRemoveWhenFarAway(boolean remove);

    boolean setLeashHolder(Entity holder);
}
