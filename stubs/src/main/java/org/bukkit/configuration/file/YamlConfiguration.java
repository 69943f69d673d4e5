// Stand-in for the Bukkit/Paper server API: a configuration in YAML, parsed and dumped by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    /** Loads the file; a missing file gives an empty configuration, an unreadable one also a log line. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                config.load(file);
            }
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            // A plain SnakeYAML here, so a mapping with a "==" key stays a mapping; Bukkit's
            // loader turns it into a ConfigurationSerializable object.
            root = new Yaml().load(contents);
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException("Broken YAML", ex);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a mapping", null);
        }
        values.clear();
        if (root != null) {
            putAll((Map<?, ?>) root);
        }
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return values.isEmpty() ? "" : new Yaml(options).dump(toMap());
    }
}
