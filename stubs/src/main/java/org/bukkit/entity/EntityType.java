// Stand-in for the Bukkit/Paper server API: the kinds of entity.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, MINECART, ARMOR_STAND, PARROT, RABBIT, FALLING_BLOCK, PIG, COW, SHEEP, HORSE, CHICKEN, ZOMBIE
}
