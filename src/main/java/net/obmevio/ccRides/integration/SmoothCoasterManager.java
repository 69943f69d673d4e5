/*
 * Wraps the SmoothCoasters API for the plugin. One API instance and one default network interface
 * are created per manager and passed to every call: putting a player into camera rotation mode,
 * sending quaternion rotations with a duration, and resetting rotation. onDisable unregisters the
 * API.
 */
package net.obmevio.ccRides.integration;

import me.m56738.smoothcoasters.api.DefaultNetworkInterface;
import me.m56738.smoothcoasters.api.NetworkInterface;
import me.m56738.smoothcoasters.api.RotationMode;
import me.m56738.smoothcoasters.api.SmoothCoastersAPI;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.utils.Quaternion;

import org.bukkit.entity.Player;

public class SmoothCoasterManager {

    private final SmoothCoastersAPI coastersAPI;
    private final NetworkInterface network;

    public SmoothCoasterManager(ccRidesPlugin plugin) {
        coastersAPI = new SmoothCoastersAPI(plugin);
        network = new DefaultNetworkInterface(plugin);
    }

    public void onDisable() {
        coastersAPI.unregister();
    }

    public void init(Player player) {
        coastersAPI.setRotationMode(network, player, RotationMode.CAMERA);
    }

    public void setRotation(Player player, Quaternion quaternion, int duration) {
        // A null quaternion is ignored and nothing is sent.
        if (quaternion == null) return;
        // The duration is narrowed to a byte, keeping only its low eight bits, e.g. 300 becomes
        // 44.
        coastersAPI.setRotation(network, player,
                quaternion.getX(), quaternion.getY(), quaternion.getZ(), quaternion.getW(),
                (byte) duration);
    }

    public void resetRotation(Player player) {
        coastersAPI.resetRotation(network, player);
    }
}
