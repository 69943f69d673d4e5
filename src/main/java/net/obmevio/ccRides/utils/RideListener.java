/*
 * Routes Bukkit events to the rides by looping over the plugin's ride map, which each handler
 * reads fresh. Chunk events go to every ride's entity manager. A right-click on a ride entity is
 * cancelled and handed to the first ride that owns it. A dismounting player is ejected from each
 * ride that lists them as a rider, and a quitting player is passed to every ride's leave.
 */
package net.obmevio.ccRides.utils;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.rides.Ride;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

/**
 * Passes chunk loads and unloads to every ride's entity manager, and handles clicks on ride
 * entities, riders stepping off their seats and players leaving the server.
 */
public class RideListener implements Listener {

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        for (Ride ride : ccRidesPlugin.getInstance().getRides().values()) {
            ride.entityManager.onChunkUnload(event);
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        for (Ride ride : ccRidesPlugin.getInstance().getRides().values()) {
            ride.entityManager.onChunkLoad(event.getChunk());
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        for (Ride ride : ccRidesPlugin.getInstance().getRides().values()) {
            if (ride.entityManager.isRideEntity(event.getRightClicked())) {
                // Cancelling keeps the default interaction with the entity from running alongside
                // clickSeat, and the return means only the first ride that claims the entity
                // handles the click.
                event.setCancelled(true);
                ride.clickSeat(event.getPlayer(), event.getRightClicked());
                return;
            }
        }
    }

    @EventHandler
    public void onDismount(EntityDismountEvent event) {
        // Only players are looked up in the riders maps, so dismounts of any other entity are
        // ignored.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getEntity();
        for (Ride ride : ccRidesPlugin.getInstance().getRides().values()) {
            if (ride.riders.containsKey(player.getUniqueId())) {
                // There is no break, so every ride whose riders map holds this UUID ejects the
                // player, each using its own forceExitTeleport flag.
                ride.ejectPlayer(player, true, ride.forceExitTeleport);
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        for (Ride ride : ccRidesPlugin.getInstance().getRides().values()) {
            // leave is called on every ride without first checking whether the player rides it.
            ride.leave(event.getPlayer());
        }
    }
}
