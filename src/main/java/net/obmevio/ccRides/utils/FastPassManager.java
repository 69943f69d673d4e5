package net.obmevio.ccRides.utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import net.obmevio.ccRides.ccRidesPlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Counts are kept per player UUID in FastPasses.yml under "Passes", and every change rewrites the
 * whole file at once.
 */
public class FastPassManager {
    static final String unlimitedPermission = "ccrides.fastpass.unlimited";


    HashMap<UUID, Integer> passes = new HashMap<>();

    public FastPassManager() {
        File file = new File(ccRidesPlugin.getInstance().getDataFolder(), "FastPasses.yml");
        if (file.exists()) {
            FileConfiguration config = new YamlConfiguration();
            try {
                config.load(file);
                ConfigurationSection sec = config.getConfigurationSection("Passes");
                // With assertions disabled, a missing section fails at getKeys and ends in the
                // catch below, as does a key that is not a UUID.
                assert sec != null;
                Set<String> keys = sec.getKeys(false);
                for (String key : keys) {
                    UUID p = UUID.fromString(key);
                    passes.put(p, sec.getInt(key));
                }
            } catch (Exception ex) {
                ccRidesPlugin.getInstance().getLogger().warning("Failed to load FastPass data file! Disabling FastPasses.");
                ex.printStackTrace();
                // After a load failure, fast queues stay off for this run, and passes may hold
                // only the entries read before the error.
                ccRidesPlugin.getInstance().getConfigHandler().rideEnableFastQueue = false;
            }
        } else {
            ccRidesPlugin.getInstance().getLogger().info("No FastPass data file exists, creating one now...");
            // This writes an empty "Passes" section so the next load finds the file.
            save();
        }
    }

    public FileConfiguration getFile() {
        FileConfiguration config = new YamlConfiguration();
        config.createSection("Passes");
        for (UUID p : passes.keySet()) {
            config.set("Passes." + p.toString(), passes.get(p));
        }
        return config;
    }

    public void save() {
        FileConfiguration config = getFile();
        File file = new File(ccRidesPlugin.getInstance().getDataFolder(), "FastPasses.yml");
        try {
            config.save(file);
        } catch (IOException ex) {
            ccRidesPlugin.getInstance().getLogger().warning("Failed to save FastPass data file!");
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves the number of FastPasses a player has.
     * @param p The player to retrieve the number of FastPasses this player has.
     * @return The number of FastPasses this player has, or -1 if they have infinite
     */
    public int getPasses(Player p) {
        if (p == null) return 0;
        // -1 means unlimited, so callers must test for it before comparing or doing arithmetic.
        if (p.hasPermission(unlimitedPermission)) return -1;
        return passes.getOrDefault(p.getUniqueId(), 0);
    }

    public void setPasses(Player p, int nPasses) {
        // This overwrites any stored count and saves the file immediately.
        passes.put(p.getUniqueId(), nPasses);
        save();
    }

    /**
     * Attempts to take a defined number of FastPasses
     * @param num The number to take from a player
     * @return True if this player had enough FastPasses to take or false otherwise
     */
    public boolean takePasses(Player p, int num) {
        int currPasses = getPasses(p);
        // Unlimited players always succeed, and nothing is deducted or saved.
        if (currPasses == -1) return true;
        if (currPasses < num) return false;
        passes.put(p.getUniqueId(), currPasses - num);
        save();
        return true;
    }

    public void addPasses(Player p, int num) {
        // The stored count, not getPasses, which answers -1 for unlimited players.
        int currPasses = passes.getOrDefault(p.getUniqueId(), 0);

        passes.put(p.getUniqueId(), currPasses + num);
        save();
    }


    public boolean canUseFast(Player p, int price) {
        if (p.hasPermission(unlimitedPermission)) return true;

        // The permission is checked first because getPasses returns -1 for those players, which
        // would fail this comparison.
        return getPasses(p) >= price;
    }
}
