/*
 * Lets a moderator put an online player under a timed check, then end it, extend it, ban from it,
 * move the check spot or read past checks. onCommand checks the permission first, then requires a
 * player sender, then dispatches on the first argument regardless of case. Each branch validates
 * its own arguments and hands off to the plugin's check manager, or for tempban to the temp-ban
 * manager as well. Apart from start, setpos and info, the branches act on the player this
 * moderator is checking, found through getCheckedBy. Tab completion offers subcommands, online
 * names for start and info, and "reset" for setpos.
 */
package com.teldetro.staff.commands;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CheckCommand implements CommandExecutor, TabCompleter {

    // Длительность проверки по умолчанию (5 минут)
    private static final int CHECK_DURATION_SECONDS = 300;

    private final TeldetroStaff plugin;

    public CheckCommand(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission test runs before the sender-type test, so any sender without the
        // permission gets no_permission rather than the players-only text.
        if (!sender.hasPermission("scraftstaff.check")) {
            MessageUtils.sendKeyed(sender, "no_permission");
            return true;
        }

        if (!(sender instanceof Player moderator)) {
            sender.sendMessage("This command can only be used by players!");
            return true;
        }

        if (args.length < 1) {
            sendHelp(moderator);
            return true;
        }

        // Lower-casing lets "START" and "Start" match. Every branch, including the default help,
        // ends in returning true, so Bukkit never prints its own usage line.
        switch (args[0].toLowerCase()) {
            case "start" -> {
                if (args.length < 2) {
                    sendHelp(moderator);
                    return true;
                }
                // Only online players resolve here, and null becomes player_not_found. This branch
                // does not test whether the target is the moderator or is already under check, so
                // any such refusal is left to startCheck.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    MessageUtils.sendKeyed(moderator, "player_not_found");
                    return true;
                }
                plugin.getCheckManager().startCheck(moderator, target, CHECK_DURATION_SECONDS);
            }
            case "stop" -> {
                // A null result means this moderator has no running check, and the branch reports
                // no_active_check.
                Player target = plugin.getCheckManager().getCheckedBy(moderator);
                if (target == null) {
                    MessageUtils.sendKeyed(moderator, "no_active_check");
                    return true;
                }
                // The true flag here, against false in tempban, goes with the PASSED history row
                // that CheckTest expects after /check stop.
                plugin.getCheckManager().stopCheck(moderator, target, true);
            }
            case "tempban" -> {
                // /check tempban <причина...> <срок(дни)>
                if (args.length < 3) {
                    sendHelp(moderator);
                    return true;
                }
                // The target is looked up before the days are parsed, so a moderator with no check
                // gets no_active_check even when the arguments are valid.
                Player target = plugin.getCheckManager().getCheckedBy(moderator);
                if (target == null) {
                    MessageUtils.sendKeyed(moderator, "no_active_check");
                    return true;
                }
                int days;
                try {
                    // The last argument is the day count. For "/check tempban читы и обход 7",
                    // args is [tempban, читы, и, обход, 7], so days is 7. Zero and negative
                    // numbers pass this parse.
                    days = Integer.parseInt(args[args.length - 1]);
                } catch (NumberFormatException e) {
                    MessageUtils.sendKeyed(moderator, "invalid_duration");
                    return true;
                }
                // This joins args from index 1 up to but not including the last one. The example
                // above gives "читы и обход", and with exactly three arguments the reason is a
                // single word.
                String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length - 1));
                // The check is closed first, so the kick does not also trigger the
                // "left during the check" ban.
                plugin.getCheckManager().stopCheck(moderator, target, false);
                // The duration goes over as number-and-unit text, so 7 becomes "7d".
                plugin.getTempBanManager().tempBan(target, moderator, reason, days + "d");
            }
            case "addtime" -> {
                Player target = plugin.getCheckManager().getCheckedBy(moderator);
                if (target == null) {
                    MessageUtils.sendKeyed(moderator, "no_active_check");
                    return true;
                }
                int minutes;
                try {
                    // A missing argument counts as a bad time format.
                    minutes = Integer.parseInt(args.length >= 2 ? args[1] : "");
                } catch (NumberFormatException e) {
                    MessageUtils.sendKeyed(moderator, "invalid_time_format");
                    return true;
                }
                // Integer.parseInt accepts "-5" and "0", so this test is what keeps non-positive
                // minutes out.
                if (minutes <= 0) {
                    MessageUtils.sendKeyed(moderator, "time_positive");
                    return true;
                }
                // CheckTest shows that after 100 ticks "/check addtime 1" makes the bar read 60
                // seconds at full progress. The countdown becomes the given minutes rather than
                // growing by them.
                plugin.getCheckManager().addTime(moderator, target, minutes);
            }
            case "setpos" -> {
                // "reset" is tested before the coordinate count, so "/check setpos reset" never
                // reaches Double.parseDouble. No active check is needed for either form.
                if (args.length >= 2 && args[1].equalsIgnoreCase("reset")) {
                    plugin.getCheckManager().resetCheckPosition(moderator);
                    return true;
                }
                // Exactly three numbers are needed after setpos. Any further arguments are
                // ignored.
                if (args.length < 4) {
                    MessageUtils.sendKeyed(moderator, "invalid_coordinates");
                    MessageUtils.sendKeyed(moderator, "coordinates_example");
                    return true;
                }
                try {
                    double x = Double.parseDouble(args[1]);
                    double y = Double.parseDouble(args[2]);
                    double z = Double.parseDouble(args[3]);
                    // Only x, y and z are passed, with no world. CheckTest shows the point is
                    // stored in check_points and is still used after a plugin reload.
                    plugin.getCheckManager().setCheckPosition(moderator, x, y, z);
                } catch (NumberFormatException e) {
                    MessageUtils.sendKeyed(moderator, "invalid_coordinates");
                    MessageUtils.sendKeyed(moderator, "coordinates_example");
                }
            }
            // The name is passed on without any Bukkit lookup.
            case "info" -> {
                if (args.length < 2) {
                    sendHelp(moderator);
                    return true;
                }
                // Any name is accepted, offline players too.
                plugin.getCheckManager().getCheckInfo(moderator, args[1]);
            }
            default -> sendHelp(moderator);
        }

        return true;
    }

    /**
     * Prints the help keys in a fixed order. It also runs when start, tempban or info lack
     * arguments, and for unknown subcommands.
     */
    private void sendHelp(Player player) {
        MessageUtils.sendKeyed(player, "check_help_header");
        MessageUtils.sendKeyed(player, "check_help_start");
        MessageUtils.sendKeyed(player, "check_help_stop");
        MessageUtils.sendKeyed(player, "check_help_tempban");
        MessageUtils.sendKeyed(player, "check_help_addtime");
        MessageUtils.sendKeyed(player, "check_help_setpos");
        MessageUtils.sendKeyed(player, "check_help_setpos_reset");
        MessageUtils.sendKeyed(player, "check_help_info");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The subcommand list is filtered by the lower-cased prefix typed so far. An empty first
        // argument keeps all six.
        if (args.length == 1) {
            return Arrays.asList("start", "stop", "tempban", "addtime", "setpos", "info").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Only online names are suggested for info, though the command itself accepts any
            // name.
            if (sub.equals("start") || sub.equals("info")) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
            // "reset".startsWith("") is true, so an empty second argument after setpos already
            // suggests reset.
            if (sub.equals("setpos") && "reset".startsWith(args[1].toLowerCase())) {
                return new ArrayList<>(List.of("reset"));
            }
        }
        // All other argument positions get an empty mutable list, so the client is offered
        // nothing.
        return new ArrayList<>();
    }
}
