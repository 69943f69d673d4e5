// Stand-in for the Bukkit/Paper server: the server side of a living entity.
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.*;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private final List<PotionEffect> effects = new ArrayList<>();
    private final EntityEquipment equipment = new EntityEquipment();

    public CraftLivingEntity(Location location, EntityType type) {
        super(location, type);
    }

    /**
     * Appends and always returns true; the real server applies the effect to the mob and can
     * refuse it.
     */
    public boolean addPotionEffect(PotionEffect effect) {
        return effects.add(effect);
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public void setAI(boolean ai) {
        settings.put("ai", ai);
    }

    public void setCollidable(boolean collidable) {
        settings.put("collidable", collidable);
    }

    public void setRemoveWhenFarAway(boolean remove) {
        settings.put("removeWhenFarAway", remove);
    }

    public boolean setLeashHolder(Entity holder) {
        settings.put("leashHolder", holder);
        return true;
    }
}
