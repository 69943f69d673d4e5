/*
 * Shared state and flow behind every ride type: the settings, the seat map, the two queues and the
 * commands run at start and end. join puts a player in a queue, checkQueue moves queued players
 * onto free seats, and seatPlayer schedules startRide once enough riders sit. ejectPlayer takes a
 * rider off, resets the SmoothCoasters rotation when enabled, sends the rider to the exit and
 * refills the seat. Subclasses supply startRide, stopRide and the seat positions, while
 * entityManager spawns the entities and reads those positions. createConfig and setRideOptions use
 * the same keys, so saved settings load back unchanged.
 */
package net.obmevio.ccRides.rides;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.config.Messages;
import net.obmevio.ccRides.utils.FastPassManager;
import net.obmevio.ccRides.utils.Quaternion;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.EulerAngle;

/**
 * The settings, riders and queues that every ride shares. A subclass moves its seats in its own
 * update task and places them through getSeatPosition and the other position methods.
 */
public abstract class Ride implements Listener {
    /**
     * createConfig writes this as Type, the key ConfigHandler.loadRides uses to choose a
     * constructor.
     */
    public String type;
    public String rideID;
    //0 until set, shown as NOT SET
    public Integer capacity = 0;
    public Location baseLocation;
    public Location exitLocation;

    public boolean enabled = false;
    public boolean running = false;
    /**
     * seatPlayer schedules the start only while this is false, which keeps a second start task
     * from being queued; disable clears it.
     */
    public boolean countdownStarted = false;
    public BukkitTask countdownTask;
    /**
     * triggerAutoStartEmpty cancels the previous task before scheduling a new one, so at most one
     * such task is pending from there.
     */
    public BukkitTask autoStartEmptyCountdownTask;

    //Player UUID to seat index; concurrent because the rides eject riders while iterating it
    public final Map<UUID, Integer> riders = new ConcurrentHashMap<>();
    /**
     * Both queues hold UUIDs in join order; nextInQueue takes from the front and drops players who
     * went offline.
     */
    public final LinkedList<UUID> mainQueue = new LinkedList<>();
    public final LinkedList<UUID> fastQueue = new LinkedList<>();

    boolean customModel = false;
    Material modelMaterial = Material.STICK;
    int modelData = 0;
    EntityType seatType = EntityType.MINECART;
    boolean autoStartEmpty = false;
    public boolean forceExitTeleport = false;
    //FastPasses the fast queue costs
    int price = 1;
    int minStartPlayers = 1;
    //Seconds between reaching minStartPlayers and the start
    int startWaitTime = 10;
    public boolean joinAfterStart = false;
    public boolean joinByCart = false;
    /**
     * An empty command runs nothing; in per-player mode {name} is replaced by each rider's name.
     */
    String startCommand = "";
    boolean startCommandPerPlayer = false;
    String endCommand = "";
    boolean endCommandPerPlayer = false;

    /**
     * This class never assigns it, so a subclass must set it before disable, respawnSeats,
     * checkQueue or clickSeat run.
     */
    public RideEntityManager entityManager;

    public abstract void startRide();

    public abstract void stopRide();

    public abstract Location getSeatPosition(int seat);

    public abstract Quaternion getRiderHeadPose(int seat);

    //A null head pose makes the entity manager use the seat's pitch
    public EulerAngle getSeatHeadPose(int seat) {
        return null;
    }

    /**
     * A clone, so a caller that moves the returned location leaves baseLocation unchanged.
     */
    public Location getDecorationPosition(int entity, int group) {
        return baseLocation.clone();
    }

    public EulerAngle getDecorHeadPose(int entity, int group) {
        return null;
    }

    /**
     * Both leash ends default to the seat position; rides that draw leads override these.
     */
    public Location getLeashStartPosition(int seat) {
        return getSeatPosition(seat);
    }

    public Location getLeashEndPosition(int seat) {
        return getSeatPosition(seat);
    }

    /**
     * Scans the rider map and returns null when the seat is empty or its rider is offline, since
     * Bukkit.getPlayer gives null then.
     */
    public Player getRiderInSeat(int seat) {
        for (Map.Entry<UUID, Integer> rider : riders.entrySet()) {
            if (rider.getValue() == seat) {
                return Bukkit.getPlayer(rider.getKey());
            }
        }
        return null;
    }

    //Reads the general settings that createConfig writes
    public void setRideOptions(YamlConfiguration config) {
        // Each getter defaults to the field's current value, so a key missing from the file keeps
        // the field's initial setting.
        rideID = config.getString("ID");
        enabled = config.getBoolean("General.Enabled", enabled);
        capacity = config.getInt("General.Capacity", capacity);
        price = config.getInt("General.Price", price);
        minStartPlayers = config.getInt("General.StartPlayers", minStartPlayers);
        startWaitTime = config.getInt("General.StartDelay", startWaitTime);
        joinAfterStart = config.getBoolean("General.JoinAfterStart", joinAfterStart);
        joinByCart = config.getBoolean("General.JoinByCart", joinByCart);
        autoStartEmpty = config.getBoolean("General.AutoStartEmpty", autoStartEmpty);
        forceExitTeleport = config.getBoolean("General.ForceExitTeleport", forceExitTeleport);
        startCommand = config.getString("General.StartCommand", startCommand);
        startCommandPerPlayer = config.getBoolean("General.StartCommandPerPlayer", startCommandPerPlayer);
        endCommand = config.getString("General.EndCommand", endCommand);
        endCommandPerPlayer = config.getBoolean("General.EndCommandPerPlayer", endCommandPerPlayer);
        customModel = config.getBoolean("Seat.CustomModel", customModel);
        // An unknown material name makes getMaterial return null, and the current material stays.
        Material material = Material.getMaterial(config.getString("Seat.ModelMaterial", modelMaterial.name()));
        if (material != null) {
            modelMaterial = material;
        }
        modelData = config.getInt("Seat.ModelData", modelData);
        try {
            // An unknown entity name makes valueOf throw, and the current seat type stays.
            seatType = EntityType.valueOf(config.getString("Seat.Type", seatType.name()));
        } catch (IllegalArgumentException ignored) {
        }
        baseLocation = readLocation(config, "Locations.Base");
        exitLocation = readLocation(config, "Locations.Exit");
    }

    //A location whose world the server lacks keeps a null world, and enable() refuses it
    Location readLocation(YamlConfiguration config, String path) {
        // Only the world key decides whether a location exists; a missing coordinate reads as 0.0,
        // e.g. a file with only world and y gives x 0, z 0.
        if (!config.contains(path + ".world")) {
            return null;
        }
        return new Location(Bukkit.getWorld(config.getString(path + ".world")), config.getDouble(path + ".x"),
                config.getDouble(path + ".y"), config.getDouble(path + ".z"),
                (float) config.getDouble(path + ".yaw"), (float) config.getDouble(path + ".pitch"));
    }

    void writeLocation(FileConfiguration config, String path, Location loc) {
        // A location that is unset or whose world is missing is not written, so it is absent from
        // the file on the next load.
        if (loc == null || loc.getWorld() == null) {
            return;
        }
        config.set(path + ".world", loc.getWorld().getName());
        config.set(path + ".x", loc.getX());
        config.set(path + ".y", loc.getY());
        config.set(path + ".z", loc.getZ());
        // Yaw and pitch are stored as doubles, and readLocation casts them back to float.
        config.set(path + ".yaw", (double) loc.getYaw());
        config.set(path + ".pitch", (double) loc.getPitch());
    }

    public FileConfiguration createConfig() {
        FileConfiguration config = new YamlConfiguration();
        config.set("ID", rideID);
        config.set("Type", type);
        config.set("General.Enabled", enabled);
        config.set("General.Capacity", capacity);
        config.set("General.Price", price);
        config.set("General.StartPlayers", minStartPlayers);
        config.set("General.StartDelay", startWaitTime);
        config.set("General.JoinAfterStart", joinAfterStart);
        config.set("General.JoinByCart", joinByCart);
        config.set("General.AutoStartEmpty", autoStartEmpty);
        config.set("General.ForceExitTeleport", forceExitTeleport);
        config.set("General.StartCommand", startCommand);
        config.set("General.StartCommandPerPlayer", startCommandPerPlayer);
        config.set("General.EndCommand", endCommand);
        config.set("General.EndCommandPerPlayer", endCommandPerPlayer);
        config.set("Seat.CustomModel", customModel);
        config.set("Seat.ModelMaterial", modelMaterial.name());
        config.set("Seat.ModelData", modelData);
        config.set("Seat.Type", seatType.name());
        writeLocation(config, "Locations.Base", baseLocation);
        writeLocation(config, "Locations.Exit", exitLocation);
        return config;
    }

    /**
     * A new mutable list each call, so a subclass can append its own options; tab completion
     * offers this list too.
     */
    public List<String> getConfigOptions() {
        return new ArrayList<>(Arrays.asList("ENABLED", "CAPACITY", "PRICE", "BASE_LOCATION", "EXIT_LOCATION",
                "START_PLAYERS", "START_DELAY", "JOIN_AFTER_START", "JOIN_BY_CART", "AUTO_START_EMPTY",
                "FORCE_EXIT_TELEPORT", "CUSTOM_MODEL", "MODEL_MATERIAL", "MODEL_DATA", "SEAT_TYPE",
                "START_COMMAND", "START_COMMAND_PER_PLAYER", "END_COMMAND", "END_COMMAND_PER_PLAYER"));
    }

    //Returns "" for an option that is not a general one, so the subclass tries its own
    public String setConfigOption(String option, String value, CommandSender sender) {
        // An empty value splits into one empty string, so args is never empty: ENABLED and the
        // boolean options then read "" as false, and MODEL_MATERIAL rejects it.
        String[] args = value.split(" ");
        String ret = "";
        switch (option) {
            case "ENABLED":
                if (args.length < 1) {
                    return Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                }
                // parseBoolean is true only for "true" in any case, so "yes" or "1" disables the
                // ride.
                if (Boolean.parseBoolean(args[0])) {
                    //The subclass's own enable() then spawns the ride or disables it again
                    enabled = true;
                } else {
                    disable();
                }
                // Reports the field after the change, so the value shown is what the ride now
                // holds.
                return Messages.command_admin_ride_setting_GENERAL_success.replace("{VALUE}", Boolean.toString(enabled));
            case "CAPACITY":
            case "PRICE":
            case "START_PLAYERS":
            case "START_DELAY":
            case "MODEL_DATA":
                int number;
                try {
                    // Only the first word counts, and negative numbers are accepted, e.g. "-5
                    // extra" sets -5.
                    number = Integer.parseInt(args[0]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    return Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt;
                }
                switch (option) {
                    case "CAPACITY" -> capacity = number;
                    case "PRICE" -> price = number;
                    case "START_PLAYERS" -> minStartPlayers = number;
                    case "START_DELAY" -> startWaitTime = number;
                    default -> modelData = number;
                }
                // Only START_DELAY gets the seconds wording; the other numbers use the plain text.
                ret = (option.equals("START_DELAY") ? Messages.command_admin_ride_setting_GENERAL_success_seconds
                        : Messages.command_admin_ride_setting_GENERAL_success).replace("{VALUE}", Integer.toString(number));
                break;
            case "BASE_LOCATION":
            case "EXIT_LOCATION":
                if (!(sender instanceof Player)) {
                    return Messages.command_not_player;
                }
                // The sender's current position is used, with its yaw and pitch.
                Location loc = ((Player) sender).getLocation();
                if (option.equals("BASE_LOCATION")) {
                    baseLocation = loc;
                } else {
                    exitLocation = loc;
                }
                ret = Messages.command_admin_ride_setting_GENERAL_success.replace("{VALUE}", locationString(loc));
                break;
            case "JOIN_AFTER_START":
            case "JOIN_BY_CART":
            case "AUTO_START_EMPTY":
            case "FORCE_EXIT_TELEPORT":
            case "CUSTOM_MODEL":
            case "START_COMMAND_PER_PLAYER":
            case "END_COMMAND_PER_PLAYER":
                if (args.length < 1) {
                    return Messages.command_admin_ride_setting_GENERAL_fail_mustBeBool;
                }
                // The same parseBoolean rule as ENABLED: anything but "true" sets false.
                boolean bool = Boolean.parseBoolean(args[0]);
                switch (option) {
                    case "JOIN_AFTER_START" -> joinAfterStart = bool;
                    case "JOIN_BY_CART" -> joinByCart = bool;
                    case "AUTO_START_EMPTY" -> autoStartEmpty = bool;
                    case "FORCE_EXIT_TELEPORT" -> forceExitTeleport = bool;
                    case "CUSTOM_MODEL" -> customModel = bool;
                    case "START_COMMAND_PER_PLAYER" -> startCommandPerPlayer = bool;
                    default -> endCommandPerPlayer = bool;
                }
                ret = Messages.command_admin_ride_setting_GENERAL_success.replace("{VALUE}", Boolean.toString(bool));
                break;
            case "MODEL_MATERIAL":
                // Upper-cased so "oak_log" finds OAK_LOG; AIR is refused along with unknown names.
                Material material = Material.getMaterial(args[0].toUpperCase());
                if (material == null || material == Material.AIR) {
                    return Messages.command_admin_ride_setting_GENERAL_fail_mustBeMaterial;
                }
                modelMaterial = material;
                ret = Messages.command_admin_ride_setting_GENERAL_success.replace("{VALUE}", material.name());
                break;
            case "SEAT_TYPE":
                try {
                    // Any EntityType name is accepted, whatever kind of entity it is.
                    seatType = EntityType.valueOf(args[0].toUpperCase());
                    ret = Messages.command_admin_ride_setting_GENERAL_success.replace("{VALUE}", seatType.name());
                } catch (IllegalArgumentException e) {
                    ret = Messages.command_admin_ride_setting_GENERAL_fail_mustBeEntity;
                }
                break;
            case "START_COMMAND":
                // The whole value is kept, not just its first word, e.g. "give {name} diamond 1"
                // for use in per-player mode.
                startCommand = value.trim();
                ret = Messages.command_admin_ride_setting_GENERAL_success.replace("{VALUE}", startCommand);
                break;
            case "END_COMMAND":
                endCommand = value.trim();
                ret = Messages.command_admin_ride_setting_GENERAL_success.replace("{VALUE}", endCommand);
                break;
        }
        return ret;
    }

    //The base check the subclasses call first
    public boolean enable() {
        // A running ride is stopped before the checks, even if enabling then fails.
        if (running) {
            stopRide();
        }
        // Example: a base location saved in a world that is not loaded reads back with a null
        // world, so this returns false; a location that is simply unset passes.
        if ((baseLocation != null && baseLocation.getWorld() == null) || (exitLocation != null && exitLocation.getWorld() == null)) {
            ccRidesPlugin.getInstance().getLogger().warning(rideID + ": a location names a world this server does not have.");
            return false;
        }
        return true;
    }

    public void disable() {
        enabled = false;
        countdownStarted = false;
        // Both start tasks are cancelled before anything else, so a pending countdown cannot start
        // the ride after it is disabled.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (autoStartEmptyCountdownTask != null) {
            autoStartEmptyCountdownTask.cancel();
        }
        if (running) {
            stopRide();
        }
        // Riders are sent to the exit after the ride stops and before the entities are despawned
        // at the end.
        ejectRiders();
        for (LinkedList<UUID> queue : List.of(mainQueue, fastQueue)) {
            for (UUID uuid : queue) {
                // Offline players give null here, and tell skips them.
                tell(Bukkit.getPlayer(uuid), Messages.command_ride_queue_closed);
            }
            queue.clear();
        }
        entityManager.despawnAll();
    }

    public void respawnSeats() {
        // Leaves the rider map empty before the seats are spawned again.
        ejectRiders();
        entityManager.spawnAll();
    }

    //Sends every rider to the exit; riders who went offline are dropped too
    void ejectRiders() {
        // checkQueue is false so the loop does not refill seats it is emptying; the clear
        // afterwards also drops riders who were offline.
        for (UUID uuid : riders.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                ejectPlayer(player, false);
            }
        }
        riders.clear();
    }

    public void tickPositions() {
        entityManager.updatePositions();
    }

    public String getRideInfoStr() {
        // Built by replacing each placeholder in the general text, which already holds every
        // placeholder used here.
        return Messages.command_admin_ride_info_general
                .replace("{ID}", rideID)
                .replace("{TYPE}", type)
                .replace("{ENABLED}", Boolean.toString(enabled))
                .replace("{RUNNING}", Boolean.toString(running))
                .replace("{CAPACITY}", capacity == null || capacity == 0 ? "NOT SET" : Integer.toString(capacity))
                .replace("{PRICE}", Integer.toString(price))
                .replace("{RIDER_COUNT}", Integer.toString(riders.size()))
                .replace("{QUEUE_COUNT}", Integer.toString(mainQueue.size() + fastQueue.size()))
                .replace("{START_PLAYERS}", Integer.toString(minStartPlayers))
                .replace("{START_DELAY}", Integer.toString(startWaitTime))
                .replace("{JOIN_AFTER_START}", Boolean.toString(joinAfterStart))
                .replace("{JOIN_BY_CART}", Boolean.toString(joinByCart))
                .replace("{BASE_LOCATION}", locationString(baseLocation))
                .replace("{EXIT_LOCATION}", locationString(exitLocation));
    }

    String locationString(Location loc) {
        if (loc == null) {
            return "NOT SET";
        }
        String world = loc.getWorld() != null ? loc.getWorld().getName() : "?";
        // Example: "world x10.5 y64.0 z-3.0"; a location without a world shows "?" for it.
        return world + " x" + loc.getX() + " y" + loc.getY() + " z" + loc.getZ();
    }

    public void runStartCommand() {
        runCommand(startCommand, startCommandPerPlayer);
    }

    public void runEndCommand() {
        runCommand(endCommand, endCommandPerPlayer);
    }

    void runCommand(String command, boolean perPlayer) {
        if (command == null || command.isEmpty()) {
            return;
        }
        if (!perPlayer) {
            // Run once as the console.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            return;
        }
        for (UUID uuid : riders.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                // Example: "give {name} diamond 1" with two online riders runs twice, once per
                // name; offline riders are skipped.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{name}", player.getName()));
            }
        }
    }

    //Fills free seats from the fast queue first, then the main queue
    public void checkQueue() {
        // Nothing is seated while the ride is disabled, or while it runs with joinAfterStart off.
        if (!enabled || (running && !joinAfterStart)) {
            return;
        }
        for (int seat = 0; seat < capacity; seat++) {
            // Skips taken seats and seats without an entity, e.g. capacity 4 with only three
            // spawned seats skips seat 3.
            if (riders.containsValue(seat) || seat >= entityManager.seats.size() || entityManager.seats.get(seat) == null) {
                continue;
            }
            Player next = nextInQueue();
            if (next == null) {
                // Stops at the first free seat for which both queues are empty.
                return;
            }
            seatPlayer(next, seat);
        }
    }

    Player nextInQueue() {
        // Example: fast queue [offline A], main queue [B]: A is dropped, the fast queue is now
        // empty, and the second call takes B from the main queue; an empty main queue gives null.
        LinkedList<UUID> queue = fastQueue.isEmpty() ? mainQueue : fastQueue;
        while (!queue.isEmpty()) {
            Player player = Bukkit.getPlayer(queue.poll());
            if (player != null && player.isOnline()) {
                return player;
            }
        }
        return queue == fastQueue ? nextInQueue() : null;
    }

    void seatPlayer(Player player, int seat) {
        // The player is mounted on the seat entity before being recorded as its rider.
        entityManager.seats.get(seat).addPassenger(player);
        riders.put(player.getUniqueId(), seat);
        tell(player, Messages.command_ride_seated);
        // The plugin builds the manager only when this flag is on, so the flag guards the call.
        if (ccRidesPlugin.getInstance().getConfigHandler().smoothCoastersAPI) {
            ccRidesPlugin.getInstance().getSmoothCoasterManager().init(player);
        }
        // Example: with 2 start players and a 10-second delay, the second seated rider schedules
        // startRide 200 ticks later, at 20 ticks per second.
        if (!running && !countdownStarted && riders.size() >= minStartPlayers) {
            countdownStarted = true;
            countdownTask = Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), this::startRide, startWaitTime * 20L);
        }
    }

    //A click on a free seat seats the player when the ride lets riders join by cart
    public void clickSeat(Player player, Entity clicked) {
        if (!enabled || !joinByCart || (running && !joinAfterStart) || isInRide(player)) {
            return;
        }
        // Phantom seats share indices with the real seats, so a click on either gives the same
        // seat number.
        int seat = entityManager.seats.indexOf(clicked);
        if (seat == -1) {
            seat = entityManager.phantomSeats.indexOf(clicked);
        }
        // Example: a click on phantom seat 2 while seats.get(2) is null seats nobody.
        if (seat != -1 && seat < capacity && !riders.containsValue(seat) && entityManager.seats.get(seat) != null) {
            seatPlayer(player, seat);
        }
    }

    public void triggerAutoStartEmpty() {
        if (!autoStartEmpty || !enabled || running) {
            return;
        }
        if (autoStartEmptyCountdownTask != null) {
            autoStartEmptyCountdownTask.cancel();
        }
        // Each call restarts the delay, so repeated triggers push the start back by startWaitTime
        // seconds.
        autoStartEmptyCountdownTask = Bukkit.getScheduler().runTaskLater(ccRidesPlugin.getInstance(), this::startRide, startWaitTime * 20L);
    }

    public void ejectPlayer(Player player, boolean checkQueue) {
        // This shorter form always sends the player to the exit.
        ejectPlayer(player, checkQueue, true);
    }

    //toExit false leaves a rider who stepped off on his own where he is
    public void ejectPlayer(Player player, boolean checkQueue, boolean toExit) {
        // The rider is removed from the map before anything else, so a refill by checkQueue below
        // can reuse the seat.
        riders.remove(player.getUniqueId());
        if (player.isInsideVehicle()) {
            player.leaveVehicle();
        }
        if (ccRidesPlugin.getInstance().getConfigHandler().smoothCoastersAPI) {
            ccRidesPlugin.getInstance().getSmoothCoasterManager().resetRotation(player);
        }
        // Without an exit location the player stays where they left the vehicle.
        if (toExit && exitLocation != null) {
            player.teleport(exitLocation);
        }
        if (checkQueue) {
            checkQueue();
        }
    }

    boolean isInRide(Player player) {
        // Checks every ride, so a player can be queued for or riding only one ride at a time
        // through join and clickSeat.
        for (Ride ride : ccRidesPlugin.getInstance().getRides().values()) {
            UUID uuid = player.getUniqueId();
            if (ride.riders.containsKey(uuid) || ride.mainQueue.contains(uuid) || ride.fastQueue.contains(uuid)) {
                return true;
            }
        }
        return false;
    }

    public void join(Player player, boolean fast) {
        if (!enabled) {
            tell(player, Messages.command_ride_join_notEnabled);
            return;
        }
        if (isInRide(player)) {
            tell(player, Messages.command_ride_join_alreadyIn);
            return;
        }
        if (fast) {
            FastPassManager passes = ccRidesPlugin.getInstance().getFastPassManager();
            // The global fast-queue switch is checked before the balance, so nobody pays while it
            // is off.
            if (!ccRidesPlugin.getInstance().getConfigHandler().rideEnableFastQueue) {
                tell(player, Messages.command_fastpass_notEnabled);
                return;
            }
            if (!passes.canUseFast(player, price)) {
                tell(player, Messages.command_ride_join_notEnoughPasses);
                return;
            }
            // The passes are taken before the player joins the fast queue.
            passes.takePasses(player, price);
            fastQueue.add(player.getUniqueId());
            tell(player, Messages.command_ride_join_fastQueue);
        } else {
            // isInRide above keeps a player from appearing in a queue twice.
            mainQueue.add(player.getUniqueId());
            tell(player, Messages.command_ride_join_queue);
        }
        // Called right away, so with a free seat the player is seated at once, after the queue
        // message.
        checkQueue();
    }

    //Returns false when the player was neither queued for nor riding this ride
    public boolean leave(Player player) {
        UUID uuid = player.getUniqueId();
        // A single | so both removals run; a UUID found in either queue counts as a queue leave.
        if (mainQueue.remove(uuid) | fastQueue.remove(uuid)) {
            tell(player, Messages.command_ride_leave_queue);
            return true;
        }
        if (riders.containsKey(uuid)) {
            // Sends the player to the exit and refills the freed seat from the queues.
            ejectPlayer(player, true);
            tell(player, Messages.command_ride_leave_ride);
            return true;
        }
        return false;
    }

    void tell(Player player, String message) {
        if (player != null) {
            // Every message gets the prefix, with {RIDE} set to the ride ID and {amount} to the
            // price.
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', Messages.prefix + message
                    .replace("{RIDE}", rideID).replace("{amount}", Integer.toString(price))));
        }
    }
}
