// Stand-in for the Bukkit/Paper server API: a player right-clicks an armor stand to swap its items.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerArmorStandManipulateEvent extends PlayerEvent implements Cancellable {
    private final ArmorStand clicked;
    private boolean cancelled;

    public PlayerArmorStandManipulateEvent(Player player, ArmorStand clicked) {
        super(player);
        this.clicked = clicked;
    }

    public ArmorStand getRightClicked() {
        return clicked;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
