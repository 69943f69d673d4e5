/*
 * Starts and stops the plugin and holds the registry of rides that every other class reaches
 * through getInstance. onEnable reads the config, builds the FastPass manager and, only when the
 * smoothCoastersAPI setting is on, the SmoothCoasters manager. It then wires both commands and the
 * ride listener, and loads the saved rides last. onDisable stops each running ride, despawns its
 * entities, saves the entity-ID log and shuts SmoothCoasters down. The rides map is a
 * LinkedHashMap, so iteration follows load and creation order.
 */
package net.obmevio.ccRides;

import java.util.LinkedHashMap;
import java.util.Map;

import net.obmevio.ccRides.commands.CcridesCommandExecutor;
import net.obmevio.ccRides.commands.FastpassCommandExecutor;
import net.obmevio.ccRides.config.ConfigHandler;
import net.obmevio.ccRides.integration.SmoothCoasterManager;
import net.obmevio.ccRides.rides.Ride;
import net.obmevio.ccRides.utils.ClearLagListener;
import net.obmevio.ccRides.utils.FastPassManager;
import net.obmevio.ccRides.utils.RideListener;

import org.bukkit.plugin.java.JavaPlugin;

public class ccRidesPlugin extends JavaPlugin {
    /**
     * Set at the start of onEnable; until then getInstance returns null.
     */
    private static ccRidesPlugin instance;

    private ConfigHandler configHandler;
    private FastPassManager fastPassManager;
    //Null while the smoothCoastersAPI setting is off
    private SmoothCoasterManager smoothCoasterManager;
    /**
     * Keyed by each ride's ID exactly as typed or loaded, while getRide matches IDs without regard
     * to case.
     */
    private final Map<String, Ride> rides = new LinkedHashMap<>();

    public static ccRidesPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Assigned first so that any code run later in onEnable that calls getInstance gets this
        // plugin rather than null.
        instance = this;
        // Writes the bundled config.yml only when none exists, before ConfigHandler reads
        // getConfig.
        saveDefaultConfig();
        configHandler = new ConfigHandler(this);
        // FastPassManager may switch the fast queue off, so it comes after the config.
        fastPassManager = new FastPassManager();
        if (configHandler.smoothCoastersAPI) {
            smoothCoasterManager = new SmoothCoasterManager(this);
        }

        FastpassCommandExecutor fastpass = new FastpassCommandExecutor();
        // getCommand returns null for a command missing from plugin.yml, which would throw here
        // and stop the enable.
        getCommand("fastpass").setExecutor(fastpass);
        getCommand("fastpass").setTabCompleter(fastpass);
        CcridesCommandExecutor ccrides = new CcridesCommandExecutor();
        getCommand("ccrides").setExecutor(ccrides);
        getCommand("ccrides").setTabCompleter(ccrides);

        getServer().getPluginManager().registerEvents(new RideListener(), this);

        // Rides come last, so their commands, listener and managers already exist when addRide
        // registers them.
        for (Ride ride : configHandler.loadRides()) {
            addRide(ride);
        }
    }

    @Override
    public void onDisable() {
        // Every ride is stopped if running and then despawned; the entity-ID log is saved only
        // after all of them.
        for (Ride ride : rides.values()) {
            if (ride.running) {
                ride.stopRide();
            }
            ride.entityManager.despawnAll();
        }
        configHandler.saveEntityIDs();
        // The manager is null when the setting is off, so it is shut down only if it was built.
        if (smoothCoasterManager != null) {
            smoothCoasterManager.onDisable();
        }
    }

    //Registers a loaded or newly created ride, with its ClearLag hook when ClearLag is present
    public void addRide(Ride ride) {
        // A ride with an equal key replaces the earlier map entry.
        rides.put(ride.rideID, ride);
        getServer().getPluginManager().registerEvents(ride, this);
        // The ClearLag check runs for each ride as it is registered, so a ride added after
        // ClearLag loads still gets its hook.
        if (getServer().getPluginManager().getPlugin("ClearLag") != null) {
            getServer().getPluginManager().registerEvents(new ClearLagListener(ride.entityManager, ride), this);
        }
    }

    //Finds a ride by its ID, ignoring case as the entity tags do
    public Ride getRide(String rideID) {
        // A linear scan that returns the first match in map order, or null when no ID matches.
        for (Ride ride : rides.values()) {
            if (ride.rideID.equalsIgnoreCase(rideID)) {
                return ride;
            }
        }
        return null;
    }

    /**
     * Returns the live map itself, so callers see and change the registry directly.
     */
    public Map<String, Ride> getRides() {
        return rides;
    }

    public ConfigHandler getConfigHandler() {
        return configHandler;
    }

    public FastPassManager getFastPassManager() {
        return fastPassManager;
    }

    public SmoothCoasterManager getSmoothCoasterManager() {
        return smoothCoasterManager;
    }
}
