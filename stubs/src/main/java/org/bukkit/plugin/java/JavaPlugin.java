// Stand-in for the Bukkit/Paper server API: the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private CraftServer server;
    private String name;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the server right after it constructs the plugin. */
    public final void init(CraftServer server, String name, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = server.createLogger("[" + name + "] ");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Sets the flag first, then calls onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getName() {
        return name;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** A resource of the plugin's own jar (or class path), or null. */
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader instanceof URLClassLoader jar ? jar.findResource(filename) : classLoader.getResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** config.yml of the data folder, or else the plugin's own config.yml resource. */
    public FileConfiguration getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            // An existing file is used alone; the real JavaPlugin also sets the jar's config.yml
            // as defaults, so keys missing from the file fall back to it.
            if (file.exists()) {
                config = YamlConfiguration.loadConfiguration(file);
            } else {
                config = new YamlConfiguration();
                try (InputStream in = getResource("config.yml")) {
                    if (in != null) {
                        config.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                } catch (IOException | InvalidConfigurationException ex) {
                    logger.severe("Cannot load the default config.yml: " + ex);
                }
            }
        }
        return config;
    }

    /** Copies the plugin's config.yml resource into the data folder unless it is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            // A missing resource is skipped silently; the real saveDefaultConfig throws
            // IllegalArgumentException when the jar has no config.yml.
            if (in != null) {
                Files.createDirectories(dataFolder.toPath());
                Files.copy(in, file.toPath());
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
