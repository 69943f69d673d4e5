// Stand-in for the Bukkit/Paper server API: kinds of potion effect.
package org.bukkit.potion;

public enum PotionEffectType {
    INVISIBILITY
}
