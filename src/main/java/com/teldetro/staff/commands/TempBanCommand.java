/*
 * Temporarily bans an online player for a whole number of days. Either the console or a player
 * holding the tempban permission may run it. The arguments are the name, a reason of one or more
 * words, and the day count last. The days are parsed before the name is looked up, so a bad number
 * is reported first. The ban itself is passed to the temp-ban manager with the duration as text
 * such as "7d".
 */
package com.teldetro.staff.commands;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TempBanCommand implements CommandExecutor {

    private final TeldetroStaff plugin;

    public TempBanCommand(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("scraftstaff.tempban")) {
            MessageUtils.sendKeyed(sender, "no_permission");
            return true;
        }

        // /tempban <ник> <причина...> <срок(в днях)>
        if (args.length < 3) {
            // Fewer than three arguments, such as "Bob 7", leave no room for a reason. BanTest
            // expects the usage line followed by the example.
            MessageUtils.sendKeyed(sender, "tempban_usage");
            MessageUtils.sendKeyed(sender, "tempban_example");
            return true;
        }

        int days;
        try {
            // "неделю" fails here with invalid_duration. Zero is accepted, and BanTest shows it
            // gives a ban that has already ended.
            days = Integer.parseInt(args[args.length - 1]);
        } catch (NumberFormatException e) {
            MessageUtils.sendKeyed(sender, "invalid_duration");
            return true;
        }

        // Only online players resolve, so an offline name gets player_not_found.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            MessageUtils.sendKeyed(sender, "player_not_found");
            return true;
        }

        // "tempban Bob Спам в чате 7" gives the reason "Спам в чате".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length - 1));
        // From the console the ban is attributed to the system (null moderator).
        Player moderator = sender instanceof Player player ? player : null;
        plugin.getTempBanManager().tempBan(target, moderator, reason, days + "d");
        return true;
    }
}
