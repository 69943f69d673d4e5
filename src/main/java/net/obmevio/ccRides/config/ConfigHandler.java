/*
 * Holds the global settings read from config.yml, builds rides from the files in rides/, and keeps
 * a map from entity UUID to ride ID that persists in EntityIDs.yml. The settings are public fields
 * read once in the constructor, so later edits to config.yml take effect only when a new handler
 * is built. The entity map is loaded in the constructor, changed through addEntityID and
 * removeEntityId, and written whole by saveEntityIDs, which the plugin calls on disable. Ride
 * files are written through saveRideConfig and read back by loadRides.
 */
package net.obmevio.ccRides.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.rides.DropTower;
import net.obmevio.ccRides.rides.Enterprise;
import net.obmevio.ccRides.rides.Pendulum;
import net.obmevio.ccRides.rides.Ride;
import net.obmevio.ccRides.rides.StarFlyer;
import net.obmevio.ccRides.rides.SwingShip;
import net.obmevio.ccRides.rides.Teacups;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The settings from config.yml, the ride files in rides/ and the entity-ID log that
 * RideEntityManager keeps on servers without scoreboard tags (EntityIDs.yml).
 */
public class ConfigHandler {
    /**
     * Each flag takes the default given in its getBoolean call when its key is missing from
     * config.yml.
     */
    public boolean rideEnableFastQueue;
    public boolean rideForceLoadChunks;
    public boolean sendMoveEvent;
    public boolean seatStandIsMarker;
    public boolean decorationStandIsMarker;
    public boolean debugChunkLoad;
    public boolean debugChunkUnload;
    public boolean chunkDistanceCheck;
    public boolean smoothCoastersAPI;

    private final ccRidesPlugin plugin;
    //Entity UUID to the ID of the ride that spawned it
    private final ConcurrentHashMap<UUID, String> entityIDs = new ConcurrentHashMap<>();

    public ConfigHandler(ccRidesPlugin plugin) {
        this.plugin = plugin;
        FileConfiguration config = plugin.getConfig();
        rideEnableFastQueue = config.getBoolean("rideEnableFastQueue", true);
        rideForceLoadChunks = config.getBoolean("rideForceLoadChunks", false);
        sendMoveEvent = config.getBoolean("sendMoveEvent", false);
        seatStandIsMarker = config.getBoolean("seatStandIsMarker", false);
        decorationStandIsMarker = config.getBoolean("decorationStandIsMarker", false);
        debugChunkLoad = config.getBoolean("debugChunkLoad", false);
        debugChunkUnload = config.getBoolean("debugChunkUnload", false);
        chunkDistanceCheck = config.getBoolean("chunkDistanceCheck", true);
        // Off by default; the plugin builds its SmoothCoasters manager only when this is true, and
        // Ride checks the same flag before using that manager.
        smoothCoastersAPI = config.getBoolean("smoothCoastersAPI", false);

        // loadConfiguration yields an empty configuration when the file is absent, so the first
        // start begins with an empty map.
        YamlConfiguration ids = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "EntityIDs.yml"));
        for (String key : ids.getKeys(false)) {
            try {
                // A key that is not a valid UUID makes fromString throw, and that entry is skipped
                // without a message.
                entityIDs.put(UUID.fromString(key), ids.getString(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public void saveRideConfig(FileConfiguration config) {
        // The file name comes from the config's ID key, e.g. ID "cups" is saved as rides/cups.yml;
        // a failed save is only logged.
        File file = new File(new File(plugin.getDataFolder(), "rides"), config.getString("ID") + ".yml");
        try {
            config.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save " + file.getName() + ": " + ex.getMessage());
        }
    }

    //Builds each ride in rides/ with the YAML constructor of its type; a broken file is skipped
    public List<Ride> loadRides() {
        List<Ride> rides = new ArrayList<>();
        // listFiles returns null when the rides folder does not exist, which gives an empty list
        // here.
        File[] files = new File(plugin.getDataFolder(), "rides").listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) {
            return rides;
        }
        // Sorted so that load order, and with it the order of the plugin's ride map, follows the
        // file names.
        Arrays.sort(files);
        for (File file : files) {
            YamlConfiguration config = new YamlConfiguration();
            try {
                // Read and YAML errors are logged, and the file is skipped rather than stopping
                // the load.
                config.load(file);
            } catch (Exception ex) {
                plugin.getLogger().warning("Skipping " + file.getName() + ": " + ex.getMessage());
                continue;
            }
            // The type must match exactly in upper case; a file without Type reads as "" and is
            // skipped as unknown.
            String type = config.getString("Type", "");
            switch (type) {
                case "TEACUPS" -> rides.add(new Teacups(config));
                case "DROP_TOWER" -> rides.add(new DropTower(config));
                case "ENTERPRISE" -> rides.add(new Enterprise(config));
                case "PENDULUM" -> rides.add(new Pendulum(config));
                case "STAR_FLYER" -> rides.add(new StarFlyer(config));
                case "SWING_SHIP" -> rides.add(new SwingShip(config));
                default -> plugin.getLogger().warning("Skipping " + file.getName() + ": unknown ride type " + type);
            }
        }
        return rides;
    }

    public void addEntityID(UUID uuid, Ride ride) {
        // A second call for the same entity replaces its ride ID.
        entityIDs.put(uuid, ride.rideID);
    }

    public void removeEntityId(UUID uuid) {
        entityIDs.remove(uuid);
    }

    public ConcurrentHashMap<UUID, String> getEntityIDs() {
        // Returns the live concurrent map, not a copy.
        return entityIDs;
    }

    /**
     * The file is rebuilt from the map alone, so entries removed from the map disappear from the
     * file on the next save.
     */
    public void saveEntityIDs() {
        YamlConfiguration ids = new YamlConfiguration();
        for (UUID uuid : entityIDs.keySet()) {
            ids.set(uuid.toString(), entityIDs.get(uuid));
        }
        try {
            ids.save(new File(plugin.getDataFolder(), "EntityIDs.yml"));
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save EntityIDs.yml: " + ex.getMessage());
        }
    }
}
