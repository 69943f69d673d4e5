// Stand-in for the Bukkit/Paper server API: a mob that has a baby form.
package org.bukkit.entity;

public interface Ageable extends LivingEntity {
    void setAdult();
}
