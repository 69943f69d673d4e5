/*
 * Handles the fastpass command and its tab completion. After checking the base permission and that
 * the fast queue is enabled in config, a bare command reports the sender's own pass balance, and
 * "bal" reports a named online player's balance. "set", "add" and "take" change a player's balance
 * through the plugin's FastPassManager, then read it back to report the result. A balance of -1 is
 * always shown as the unlimited-passes placeholder. Any other first argument falls through to a
 * help message chosen by admin permission.
 */
package net.obmevio.ccRides.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.obmevio.ccRides.ccRidesPlugin;
import net.obmevio.ccRides.config.Messages;
import net.obmevio.ccRides.utils.FastPassManager;
import net.obmevio.ccRides.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class FastpassCommandExecutor implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Returning false here, unlike the later branches, makes Bukkit also send the command's
        // usage text.
        if (!sender.hasPermission("ccrides.fastpass")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Messages.prefix + Messages.command_no_permission));
            return false;
        }

        if (!ccRidesPlugin.getInstance().getConfigHandler().rideEnableFastQueue) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Messages.prefix + Messages.command_fastpass_notEnabled));
            return false;
        }

        if (args.length == 0) {
            // The own-balance path casts the sender to Player, so console and other non-player
            // senders are stopped first.
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Messages.prefix + Messages.command_not_player));
                return true;
            }

            int passes = ccRidesPlugin.getInstance().getFastPassManager().getPasses((Player) sender);

            String bal = Integer.toString(passes);
            // -1 marks an unlimited balance, e.g. getPasses returning -1 prints the unlimited
            // placeholder instead of "-1".
            if (passes == -1) {
                bal = Messages.placeholder_unlimitedPasses;
            }

            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    Messages.prefix + Messages.command_fastpass_balanceOwn.replaceAll("\\{bal}", bal)));
            return true;

        }

        String name = args[0];

        if (name.equals("bal")) {
            String playerName = sender.getName();
            // Without a second argument the sender's own name is looked up, so a player checks
            // their own balance with just "bal".
            if (args.length > 1) playerName = args[1];

            // Only online players are found, and the reply puts the name as typed into {player},
            // not the matched player's name.
            Player player = Bukkit.getPlayer(playerName);

            if (player == null) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Messages.prefix + Messages.command_player_not_exist));
                return true;
            }

            int passes = ccRidesPlugin.getInstance().getFastPassManager().getPasses(player);

            String bal = Integer.toString(passes);
            if (passes == -1) {
                bal = Messages.placeholder_unlimitedPasses;
            }

            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    Messages.prefix + Messages.command_fastpass_balanceOther.replaceAll("\\{bal}", bal).replaceAll("\\{player}", playerName)));
            return true;

        }

        if (name.equals("set")
                || name.equals("add")
                || name.equals("take")) {

            // Changing balances is for admins alone, on anyone, the sender included.
            if (!sender.hasPermission("ccrides.fastpass.admin")) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Messages.prefix + Messages.command_no_permission));
                return true;
            }

            // Action, player and amount are all required; a shortfall shows the admin help, sent
            // without the prefix.
            if (args.length < 3) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Messages.command_fastpass_helpAdmin));
                return true;
            }

            String playerName = args[1];
            String passString = args[2];
            // Only online players can have their balance changed here; offline names get the
            // not-exist message.
            Player player = Bukkit.getPlayer(playerName);

            if (player == null) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Messages.prefix + Messages.command_player_not_exist));
                return true;
            }

            int amount = 0;

            try {
                // No range check is made here, so zero and negative amounts are passed on as
                // typed.
                amount = Integer.parseInt(passString);
            } catch (NumberFormatException e) {
                // The shared integer-failure message is reused with its {OPTION} placeholder
                // blanked, and the replacement runs on the already colored text, prefix included.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', Messages.prefix + Messages.command_admin_ride_setting_GENERAL_fail_mustBeInt).replaceAll("\\{OPTION}",""));
                return true;
            }

            FastPassManager fpMan = ccRidesPlugin.getInstance().getFastPassManager();

            // Each case reports the requested amount and then the balance read back from the
            // manager after the change, so the message shows what was actually stored, with -1
            // shown as unlimited.
            switch (name) {
                case "set":
                    fpMan.setPasses(player, amount);
                    int set = fpMan.getPasses(player);
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            Messages.prefix + Messages.command_fastpass_set
                                    .replaceAll("\\{player}", playerName)
                                    .replaceAll("\\{amount}", Integer.toString(amount))
                                    .replaceAll("\\{bal}",set == -1 ? Messages.placeholder_unlimitedPasses : Integer.toString(set))
                    ));
                    return true;

                case "add":
                    fpMan.addPasses(player, amount);
                    int added = fpMan.getPasses(player);
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            Messages.prefix + Messages.command_fastpass_add
                                    .replaceAll("\\{player}", playerName)
                                    .replaceAll("\\{amount}", Integer.toString(amount))
                                    .replaceAll("\\{bal}",added == -1 ? Messages.placeholder_unlimitedPasses : Integer.toString(added))
                    ));
                    return true;

                case "take":
                    fpMan.takePasses(player, amount);
                    int taken = fpMan.getPasses(player);
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            Messages.prefix + Messages.command_fastpass_take
                                    .replaceAll("\\{player}", playerName)
                                    .replaceAll("\\{amount}", Integer.toString(amount))
                                    .replaceAll("\\{bal}",taken == -1 ? Messages.placeholder_unlimitedPasses : Integer.toString(taken))
                    ));
                    return true;

            }
        }

        // Anything else: send help
        String help;
        // Reached by "help" and any unrecognised first argument, since every set/add/take case
        // returns above; admins see the admin help, others the plain help.
        if (sender.hasPermission("ccrides.fastpass.admin")) {
            help = ChatColor.translateAlternateColorCodes('&', Messages.command_fastpass_helpAdmin);
        } else {
            help = ChatColor.translateAlternateColorCodes('&', Messages.command_fastpass_help);
        }
        sender.sendMessage(help);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Returning null lets Bukkit fall back to its default completion of online player names,
        // so non-admins get no subcommand suggestions.
        if (!sender.hasPermission("ccrides.fastpass.admin")) return null;

        List<String> completions = null;

        // Only the first argument is completed here; later positions return null and get the
        // default player-name list, which suits the player argument of bal, set, add and take.
        if (args.length == 1) {
            String last = args[0];
            List<String> options = new ArrayList<>(Arrays.asList("help", "bal", "set", "add", "take"));
            // Quoting and anchoring turns the typed text into a regex that matches it literally at
            // the start, e.g. "s" becomes "^\Qs\E".
            last = "^" + Pattern.quote(last);
            completions = Utils.filterList(options, last);

        }

        return completions;
    }
}
