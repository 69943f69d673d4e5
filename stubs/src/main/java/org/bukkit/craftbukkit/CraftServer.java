// Stand-in for the Bukkit/Paper server: the in-memory server behind the API.
package org.bukkit.craftbukkit;

import java.io.*;
import java.net.URL;
import java.util.*;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server {
    private final File serverDir;
    private final PrintStream out;
    private StringBuilder capture;
    private int errorCount;
    private final World world = new World(this, "world");
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final Messenger messenger = new Messenger(this);
    private final Logger logger = createLogger("");
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            print(stripColor(message));
        }

        public boolean hasPermission(String permission) {
            return !getPermissionDefault(permission).equals("false");
        }

        public String getName() {
            return "CONSOLE";
        }

        public boolean isOp() {
            return true;
        }
    };

    public CraftServer(File serverDir, PrintStream out) {
        this.serverDir = serverDir;
        this.out = out;
    }

    /** Prints a line to the console output (and to the capture of the running console line). */
    public void print(String text) {
        out.println(text);
        if (capture != null) {
            capture.append(text).append('\n');
        }
    }

    /** Starts collecting what is printed; stopCapture returns it. */
    public void startCapture() {
        capture = new StringBuilder();
    }

    public String stopCapture() {
        String text = capture.toString();
        capture = null;
        return text;
    }

    /** Prints "[SEVERE] message" and the stack trace, and counts the error. */
    public void reportError(String message, Throwable error) {
        errorCount++;
        print("[SEVERE] " + message);
        printStackTrace(error);
    }

    private void printStackTrace(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        print(trace.toString().stripTrailing());
    }

    /** How many exceptions executors, event handlers, tasks and listeners have thrown. */
    public int getErrorCount() {
        return errorCount;
    }

    public static String stripColor(String text) {
        // Removes a section sign and any one character after it; Bukkit's ChatColor.stripColor
        // removes it only before a color or format code.
        return text.replaceAll("\u00a7.", "");
    }

    /** A logger printing "[LEVEL] prefix message" lines to the console. */
    public Logger createLogger(String prefix) {
        Logger created = Logger.getAnonymousLogger();
        created.setUseParentHandlers(false);
        created.addHandler(new Handler() {
            public void publish(LogRecord record) {
                print("[" + record.getLevel().getName() + "] " + prefix + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    printStackTrace(record.getThrown());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return created;
    }

    /** The plugin.yml default of a permission ("true", "false", "op"); "op" when no plugin declares it. */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission.toLowerCase(), "op");
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Reads a plugin.yml, creates and initialises its main class, and takes its commands and permissions. */
    public JavaPlugin loadPlugin(URL description, ClassLoader loader) {
        try (InputStream in = description.openStream()) {
            Map<?, ?> yml = new Yaml().load(in);
            JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main")), true, loader)
                    .getDeclaredConstructor().newInstance();
            initPlugin(plugin, String.valueOf(yml.get("name")), loader);
            if (yml.get("commands") instanceof Map<?, ?> declared) {
                declared.forEach((name, value) -> {
                    Map<?, ?> details = value instanceof Map<?, ?> map ? map : Map.of();
                    PluginCommand command = new PluginCommand(String.valueOf(name), plugin);
                    Object aliases = details.get("aliases");
                    command.setAliases(aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                            : aliases == null ? List.of() : List.of(String.valueOf(aliases)));
                    command.setUsage(details.get("usage") == null ? "" : String.valueOf(details.get("usage")));
                    // Only the bare name and aliases are registered here; Bukkit also registers
                    // each under the plugin's name as a prefix, as in "plugin:command".
                    commands.put(command.getName().toLowerCase(), command);
                    command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
                });
            }
            if (yml.get("permissions") instanceof Map<?, ?> declared) {
                declared.forEach((name, value) -> {
                    Object fallback = value instanceof Map<?, ?> map ? map.get("default") : null;
                    // Only the default is read, kept as lowercased text; Bukkit also registers
                    // children and maps forms such as "notop" onto its four defaults.
                    permissionDefaults.put(String.valueOf(name).toLowerCase(),
                            fallback == null ? "op" : String.valueOf(fallback).toLowerCase());
                });
            }
            return plugin;
        } catch (Exception ex) {
            reportError("Could not load the plugin of " + description, ex);
            return null;
        }
    }

    /** Gives a constructed plugin its server, name, data folder (plugins/name) and class loader. */
    public void initPlugin(JavaPlugin plugin, String name, ClassLoader loader) {
        plugin.init(this, name, new File(new File(serverDir, "plugins"), name), loader);
    }

    /** A player logs in at 0 64 0; null when one of that name is already online. */
    public CraftPlayer join(String name, boolean op, Set<String> permissions) {
        if (getPlayer(name) != null) {
            return null;
        }
        CraftPlayer player = new CraftPlayer(new Location(world, 0, 64, 0), name, op, permissions);
        players.put(name.toLowerCase(), world.addEntity(player));
        return player;
    }

    /** Fires PlayerQuitEvent, then the player leaves his vehicle and the world. */
    public void quit(CraftPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.remove();
        player.setOnline(false);
        players.remove(player.getName().toLowerCase());
    }

    public Player getPlayer(String name) {
        // Exact names only here; Bukkit's getPlayer also falls back to an online player whose name
        // starts with the given text.
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(UUID id) {
        for (CraftPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public List<CraftPlayer> getOnlinePlayers() {
        // A fresh copy here; Bukkit returns an unmodifiable view of the online players.
        return new ArrayList<>(players.values());
    }

    public World getWorld(String name) {
        // Case-sensitive here; Bukkit looks worlds up by lowercased name.
        return world.getName().equals(name) ? world : null;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Runs a command line: the first word (name or alias) picks the command. A false result prints
     * the usage; an unknown command prints "Unknown command: word". Returns whether a command ran.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        CommandExecutor executor = command.getExecutor();
        boolean handled;
        try {
            // No command permission or enabled-plugin check runs here; Bukkit's PluginCommand
            // tests the permission declared in plugin.yml and refuses to run for a disabled
            // plugin.
            handled = executor != null && executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable ex) {
            reportError("Unhandled exception executing command '" + commandLine + "' in plugin "
                    + command.getPlugin().getName(), ex);
            return false;
        }
        if (!handled && !command.getUsage().isEmpty()) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return true;
    }
}
