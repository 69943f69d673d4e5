// Stand-in for the Bukkit/Paper server: the console that starts the server and runs its lines.
package org.bukkit.craftbukkit;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;

import me.minebuilders.clearlag.ClearLag;

import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.plugin.Plugin;

public class Console {
    private final File serverDir;
    private final CraftServer server;
    private final World world;
    private final ClearLag clearLag = new ClearLag();
    private boolean stopped;

    /** Creates the server and installs it as Bukkit's server, replacing any earlier one. */
    public Console(File serverDir, PrintStream out) {
        this.serverDir = serverDir;
        server = new CraftServer(serverDir, out);
        world = server.getWorlds().get(0);
        Bukkit.setServer(server);
    }

    public CraftServer getServer() {
        return server;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Enables ClearLag, then the plugin of each plugin.yml on the class path, then each jar in plugins/. */
    public void start() {
        server.initPlugin(clearLag, "ClearLag", ClearLag.class.getClassLoader());
        server.getPluginManager().enablePlugin(clearLag);
        try {
            ClassLoader system = ClassLoader.getSystemClassLoader();
            for (URL description : Collections.list(system.getResources("plugin.yml"))) {
                enable(description, system);
            }
            File[] jars = new File(serverDir, "plugins").listFiles((folder, name) -> name.endsWith(".jar"));
            // Jars are enabled in file-name order here; Bukkit orders loading by the depend and
            // softdepend lists of each plugin.yml.
            Arrays.sort(jars == null ? new File[0] : jars);
            List<URL> urls = new ArrayList<>();
            for (File jar : jars == null ? new File[0] : jars) {
                urls.add(jar.toURI().toURL());
            }
            // the classes of all jars come from one loader, so a plugin sees the others' classes;
            // each jar's own loader finds only its own plugin.yml and resources
            ClassLoader shared = new URLClassLoader(urls.toArray(new URL[0]), system);
            for (URL jar : urls) {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar}, shared);
                enable(loader.findResource("plugin.yml"), loader);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private void enable(URL description, ClassLoader loader) {
        Plugin plugin = description == null ? null : server.loadPlugin(description, loader);
        if (plugin != null) {
            server.getPluginManager().enablePlugin(plugin);
        }
    }

    /** Runs one console line and returns everything printed while it ran. */
    public String exec(String line) {
        server.startCapture();
        try {
            run(line.stripLeading());
        } catch (RuntimeException ex) {
            server.print("Cannot run '" + line + "': " + ex);
        }
        return server.stopCapture();
    }

    private void run(String line) {
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split(" +");
        String[] head = line.split(" +", 3);
        String rest = head.length > 2 ? head[2] : "";
        switch (words[0]) {
            case "join" -> join(words);
            case "as" -> server.dispatchCommand(player(words[1]), rest);
            case "tab" -> tab(player(words[1]), rest);
            case "tp" -> server.print(player(words[1]).teleport(new Location(world, number(words[2]), number(words[3]),
                    number(words[4]), words.length > 5 ? (float) number(words[5]) : 0,
                    words.length > 6 ? (float) number(words[6]) : 0)) ? "teleported " + words[1] : words[1] + " was not moved");
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
            case "dismount" -> server.print(words[1] + (player(words[1]).leaveVehicle() ? " dismounted" : " rides nothing"));
            case "quit" -> {
                server.quit(player(words[1]));
                server.print(words[1] + " left");
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    server.getScheduler().tick();
                }
            }
            case "entities" -> world.getEntities().forEach(entity -> server.print(describe(entity)));
            case "spawn" -> {
                Entity entity = world.spawnEntity(new Location(world, number(words[2]), number(words[3]), number(words[4])),
                        EntityType.valueOf(words[1].toUpperCase(Locale.ROOT)));
                server.print("spawned " + entity.getType() + " " + entity.getEntityId());
            }
            case "unload", "load" -> {
                Chunk chunk = world.getChunkAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                String name = " chunk " + chunk.getX() + " " + chunk.getZ();
                boolean done = words[0].equals("load") ? chunk.load() : chunk.unload();
                server.print(done ? words[0] + "ed" + name : name.trim() + " stays loaded (force-loaded or ticketed)");
            }
            case "message" -> message(player(words[1]), words[2], rest.contains(" ") ? rest.substring(rest.indexOf(' ') + 1) : "");
            case "clearlag" -> clearLag.sweep();
            case "stop" -> stop();
            default -> server.dispatchCommand(server.getConsoleSender(), line.stripTrailing());
        }
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    private CraftPlayer player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return (CraftPlayer) player;
    }

    private void join(String[] words) {
        boolean op = words.length > 2 && words[2].equals("op");
        Set<String> permissions = new HashSet<>();
        if (words.length > 2 && !op) {
            permissions.addAll(Arrays.asList(words[2].toLowerCase(Locale.ROOT).split(",")));
        }
        server.print(words[1] + (server.join(words[1], op, permissions) != null ? " joined" : " is already online"));
    }

    /** Prints the completions for the line's last word (empty after a trailing space). */
    private void tab(Player player, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = server.getCommand(words[0]);
        if (command == null) {
            server.print("Unknown command: " + words[0]);
            return;
        }
        TabCompleter completer = command.getTabCompleter() != null ? command.getTabCompleter()
                : command.getExecutor() instanceof TabCompleter executor ? executor : null;
        List<String> completions;
        try {
            completions = completer == null ? List.of()
                    : completer.onTabComplete(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable ex) {
            server.reportError("Exception when " + player.getName() + " tab completed '" + commandLine + "'", ex);
            return;
        }
        if (completions == null) { // as the server does: the online players' names that start with the last word
            String last = words[words.length - 1].toLowerCase(Locale.ROOT);
            completions = server.getOnlinePlayers().stream().map(Player::getName)
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(last)).toList();
        }
        server.print(completions.isEmpty() ? "(none)" : String.join(" ", completions));
    }

    /** Right-click: PlayerInteractEntityEvent, and for an armor stand PlayerArmorStandManipulateEvent too. */
    private void click(Player player, int id) {
        Entity clicked = world.getEntities().stream().filter(entity -> entity.getEntityId() == id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity " + id));
        fire(new PlayerInteractEntityEvent(player, clicked), "interact " + id);
        if (clicked instanceof ArmorStand stand) {
            fire(new PlayerArmorStandManipulateEvent(player, stand), "armor stand manipulate " + id);
        }
    }

    private void fire(Event event, String what) {
        server.getPluginManager().callEvent(event);
        server.print(what + ": " + (((Cancellable) event).isCancelled() ? "cancelled" : "not cancelled"));
    }

    /** The client sends a plugin message: the text's UTF-8 length as a VarInt, then its bytes. */
    private void message(Player player, String channel, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int length = bytes.length;
        for (; length > 0x7f; length >>>= 7) {
            payload.write(length & 0x7f | 0x80);
        }
        payload.write(length);
        payload.writeBytes(bytes);
        server.getMessenger().dispatchIncomingMessage(player, channel, payload.toByteArray());
    }

    private static String describe(Entity entity) {
        Location at = entity.getLocation();
        return String.format(Locale.ROOT, "%d %s%s %.2f %.2f %.2f yaw=%.1f pitch=%.1f passengers=[%s] name=%s",
                entity.getEntityId(), entity.getType(), entity instanceof Player player ? " " + player.getName() : "",
                at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch(),
                entity.getPassengers().stream().map(passenger -> passenger instanceof Player player ? player.getName()
                        : String.valueOf(passenger.getEntityId())).collect(Collectors.joining(",")),
                entity.getCustomName() == null ? "-" : entity.getCustomName());
    }

    /** Disables the plugins in reverse order, prints how many entities are left, and stops. */
    private void stop() {
        List<Plugin> plugins = server.getPluginManager().getPlugins();
        Collections.reverse(plugins);
        plugins.forEach(server.getPluginManager()::disablePlugin);
        long left = world.getEntities().stream().filter(entity -> !(entity instanceof Player)).count();
        server.print(left + " entities left in the world");
        stopped = true;
    }

    /** Server folder = current folder; runs standard input line by line until it ends or "stop". */
    public static void main(String[] args) throws IOException {
        Console console = new Console(new File("").getAbsoluteFile(), System.out);
        console.start();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.isStopped() && (line = in.readLine()) != null) {
            if (echo) {
                System.out.println("> " + line);
            }
            console.exec(line);
        }
    }
}
