/*
 * Forwards ClearLag entity-removal events to the ride's entity manager, but only for events in the
 * world of the ride's base location.
 */
package net.obmevio.ccRides.utils;

import me.minebuilders.clearlag.events.EntityRemoveEvent;

import net.obmevio.ccRides.rides.Ride;
import net.obmevio.ccRides.rides.RideEntityManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ClearLagListener implements Listener {
    RideEntityManager entityManager;
    Ride ride;
    public ClearLagListener(RideEntityManager entityManager, Ride ride) {
        this.entityManager = entityManager;
        this.ride = ride;
    }
    @EventHandler
    public void onClearLagRemove(EntityRemoveEvent e) {
        // No event is forwarded until the ride has a base location, and worlds are compared by
        // reference.
        if (ride.baseLocation == null) return;
        if (e.getWorld() != ride.baseLocation.getWorld()) return;
        entityManager.onClearLagRemove(e);
    }
}
