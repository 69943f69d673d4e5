/*
 * Holds appearance and behaviour settings for a decoration entity and copies them onto a spawned
 * entity through applyOptions. The defaults give a visible, silent, invulnerable, non-glowing
 * entity with gravity and a hidden name. Setters missing from older server APIs are skipped by
 * catching NoSuchMethodError, so the remaining settings still apply.
 */
package net.obmevio.ccRides.utils;

import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.EulerAngle;

public class EntityData {
    public boolean invisible = false;
    public boolean gravity = true;
    public boolean invulnerable = true;
    public boolean silent = true;
    public boolean glowing = false;
    public boolean customNameVisible = false;
    public String customName = "ccRides Decor";
    /**
     * Equipment slots in order: helmet, chestplate, leggings, boots, main hand, off hand. Null
     * entries are passed straight to the equipment setters.
     */
    public ItemStack[] items = new ItemStack[6];
    public EulerAngle headPose = new EulerAngle(0,0,0);
    public EulerAngle bodyPose = new EulerAngle(0,0,0);
    public EulerAngle leftLegPose = new EulerAngle(0,0,0);
    public EulerAngle rightLegPose = new EulerAngle(0,0,0);
    public EulerAngle leftArmPose = new EulerAngle(0,0,0);
    public EulerAngle rightArmPose = new EulerAngle(0,0,0);
    public boolean arms = false;
    public boolean baseplate = false;
    public boolean small = false;
    public Material fallingBlockMaterial = Material.SAND;

    /**
     * Applies the common Entity settings first, then the living-entity, armor-stand and
     * falling-block settings in turn. An ArmorStand is a LivingEntity, so it gets both of those
     * steps.
     */
    public void applyOptions(Entity ent) {
        try {
            ent.setGravity(gravity);
        } catch (NoSuchMethodError nsm) {}
        try {
            ent.setInvulnerable(invulnerable);
        } catch (NoSuchMethodError nsm) {}
        try {
            ent.setSilent(silent);
        } catch (NoSuchMethodError nsm) {}
        try {
            ent.setGlowing(glowing);
        } catch (NoSuchMethodError nsm) {}
        ent.setCustomNameVisible(customNameVisible);
        ent.setCustomName(customName);
        if (ent instanceof LivingEntity) {
            LivingEntity le = (LivingEntity) ent;
            // Invisibility for living entities is a potion effect lasting Integer.MAX_VALUE ticks
            // at amplifier 1, with ambient and particles off.
            if (invisible) {
                le.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
            }
            EntityEquipment equip = le.getEquipment();
            if (equip != null) {
                equip.setHelmet(items[0]);
                equip.setChestplate(items[1]);
                equip.setLeggings(items[2]);
                equip.setBoots(items[3]);
                // Older APIs have a single hand slot, so items[4] goes there and items[5] is not
                // applied.
                try {
                    equip.setItemInMainHand(items[4]);
                    equip.setItemInOffHand(items[5]);
                } catch (NoSuchMethodError nsm) {
                    equip.setItemInHand(items[4]);
                }
            }
        }
        if (ent instanceof ArmorStand) {
            ArmorStand as = (ArmorStand) ent;
            // Armor stands are also hidden through setVisible, and gravity is set again here
            // without the NoSuchMethodError guard.
            as.setVisible(!invisible);
            as.setArms(arms);
            as.setBasePlate(baseplate);
            as.setSmall(small);
            as.setGravity(gravity);

            as.setBodyPose(bodyPose);
            as.setHeadPose(headPose);
            as.setLeftArmPose(leftArmPose);
            as.setRightArmPose(rightArmPose);
            as.setLeftLegPose(leftLegPose);
            as.setRightLegPose(rightLegPose);
        }
        if (ent instanceof FallingBlock) {
            FallingBlock fbl = (FallingBlock) ent;
            // Keeps the falling block from dropping an item.
            fbl.setDropItem(false);
        }
    }
}
