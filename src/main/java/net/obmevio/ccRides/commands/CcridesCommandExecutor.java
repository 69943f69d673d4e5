/*
 * Handles the /ccrides command and its tab completion. join and leave need the ccrides.ride
 * permission and a player sender; every other subcommand needs ccrides.admin. create builds a ride
 * of the named type and registers it through the plugin. setting, info, start, stop and join first
 * look up the ride named by the second argument. Every path returns true, so Bukkit never adds the
 * plugin.yml usage text.
 */
package net.obmevio.ccRides.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.config.Messages;
import net.obmevio.ccRides.rides.DropTower;
import net.obmevio.ccRides.rides.Enterprise;
import net.obmevio.ccRides.rides.Pendulum;
import net.obmevio.ccRides.rides.Ride;
import net.obmevio.ccRides.rides.StarFlyer;
import net.obmevio.ccRides.rides.SwingShip;
import net.obmevio.ccRides.rides.Teacups;
import net.obmevio.ccRides.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CcridesCommandExecutor implements CommandExecutor, TabCompleter {
    /**
     * The type names create accepts and tab completion offers; they must match the cases in
     * onCommand's switch and in ConfigHandler.loadRides.
     */
    static final List<String> types = Arrays.asList("TEACUPS", "DROP_TOWER", "ENTERPRISE", "PENDULUM", "STAR_FLYER", "SWING_SHIP");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            send(sender, Messages.command_ccrides_usage, false);
            return true;
        }
        // Lower-cased so subcommands match in any case, e.g. "JOIN" works like "join".
        String sub = args[0].toLowerCase();
        ccRidesPlugin plugin = ccRidesPlugin.getInstance();

        // leave is finished inside this branch; join only passes the checks here and then falls
        // through to the shared ride lookup below.
        if (sub.equals("join") || sub.equals("leave")) {
            if (!sender.hasPermission("ccrides.ride")) {
                send(sender, Messages.command_no_permission, true);
                return true;
            }
            if (!(sender instanceof Player)) {
                send(sender, Messages.command_not_player, true);
                return true;
            }
            Player player = (Player) sender;
            if (sub.equals("leave")) {
                boolean left = false;
                for (Ride ride : plugin.getRides().values()) {
                    // |= does not short-circuit, so leave is called on every ride, and left turns
                    // true if any one of them had the player.
                    left |= ride.leave(player);
                }
                if (!left) {
                    send(sender, Messages.command_ride_leave_notIn, true);
                }
                return true;
            }
        } else if (!sender.hasPermission("ccrides.admin")) {
            send(sender, Messages.command_no_permission, true);
            return true;
        }

        // create with fewer than three arguments skips this block and then fails the usage check
        // below, since create is not in that list.
        if (sub.equals("create") && args.length >= 3) {
            // The type is upper-cased to match the switch, while the ride ID keeps the case it was
            // typed in.
            String type = args[1].toUpperCase();
            String rideID = args[2];
            // getRide ignores case, so "Cups" is refused while a ride "cups" exists.
            if (plugin.getRide(rideID) != null) {
                send(sender, Messages.command_admin_ride_create_idInUse.replace("{RIDE}", rideID), true);
                return true;
            }
            Ride ride;
            switch (type) {
                case "TEACUPS" -> ride = new Teacups(rideID);
                case "DROP_TOWER" -> ride = new DropTower(rideID);
                case "ENTERPRISE" -> ride = new Enterprise(rideID);
                case "PENDULUM" -> ride = new Pendulum(rideID);
                case "STAR_FLYER" -> ride = new StarFlyer(rideID);
                case "SWING_SHIP" -> ride = new SwingShip(rideID);
                default -> {
                    send(sender, Messages.command_admin_ride_create_unknownType.replace("{TYPE}", type), true);
                    return true;
                }
            }
            plugin.addRide(ride);
            send(sender, Messages.command_admin_ride_create_success.replace("{TYPE}", type).replace("{RIDE}", rideID), true);
            return true;
        }

        // Examples: "/ccrides info" has one argument and gets the usage text, and so does
        // "/ccrides setting cups", because setting needs an option as well.
        if (args.length < 2 || !Arrays.asList("setting", "info", "start", "stop", "join").contains(sub)
                || (sub.equals("setting") && args.length < 3)) {
            send(sender, Messages.command_ccrides_usage, false);
            return true;
        }
        Ride ride = plugin.getRide(args[1]);
        if (ride == null) {
            send(sender, Messages.command_admin_ride_notFound.replace("{RIDE}", args[1]), true);
            return true;
        }
        switch (sub) {
            case "setting" -> {
                // Everything after the option is rejoined with spaces, e.g. "setting cups
                // START_COMMAND say hi" gives "say hi"; with exactly three arguments the range is
                // empty and the value is "".
                String value = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
                // The option name is upper-cased, so "capacity" and "CAPACITY" name the same
                // setting.
                send(sender, ride.setConfigOption(args[2].toUpperCase(), value, sender), true);
            }
            case "info" -> send(sender, ride.getRideInfoStr(), false);
            case "start" -> {
                ride.startRide();
                // running is read after startRide returns, so this message tells whether the ride
                // actually started.
                send(sender, (ride.running ? Messages.command_admin_ride_start : Messages.command_admin_ride_start_notEnabled)
                        .replace("{RIDE}", ride.rideID), true);
            }
            case "stop" -> {
                ride.stopRide();
                send(sender, Messages.command_admin_ride_stop.replace("{RIDE}", ride.rideID), true);
            }
            // Only join reaches this default, because of the usage check above, and join's sender
            // was already checked to be a Player; "fast" as the third argument is matched without
            // regard to case.
            default -> ride.join((Player) sender, args.length > 2 && args[2].equalsIgnoreCase("fast"));
        }
        return true;
    }

    void send(CommandSender sender, String message, boolean prefix) {
        // The prefix is joined before the & codes are translated, so its own colour codes are
        // translated as well.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', (prefix ? Messages.prefix : "") + message));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = new ArrayList<>();
        // Suggestions depend on which argument is being typed: the subcommand, then a type or ride
        // ID, then an option or "fast".
        if (args.length == 1) {
            options.addAll(Arrays.asList("join", "leave"));
            if (sender.hasPermission("ccrides.admin")) {
                options.addAll(Arrays.asList("create", "setting", "info", "start", "stop"));
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
            options.addAll(types);
        } else if (args.length == 2 && !args[0].equalsIgnoreCase("leave")) {
            // Any second argument apart from leave, and apart from create handled above, gets the
            // ride IDs as stored in the map.
            options.addAll(ccRidesPlugin.getInstance().getRides().keySet());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("setting")) {
            Ride ride = ccRidesPlugin.getInstance().getRide(args[1]);
            if (ride != null) {
                // Replaces the list with the ride's own options, which subclasses can extend
                // beyond the general ones.
                options = ride.getConfigOptions();
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("join")) {
            options.add("fast");
        }
        // The pattern matches the typed text at the start, ignoring case, and quotes it so
        // characters such as "." or "*" are taken literally.
        return Utils.filterList(options, "(?i)^" + Pattern.quote(args[args.length - 1]));
    }
}
