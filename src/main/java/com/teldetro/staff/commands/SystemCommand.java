/*
 * Gives senders with the system permission three subcommands. restart and cancel pass the sender
 * to the restart manager, and say broadcasts the remaining words to everyone. Nothing requires a
 * Player, so the console can use all three. A missing or unknown subcommand prints the help block,
 * and every path returns true.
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

public class SystemCommand implements CommandExecutor, TabCompleter {

    private final TeldetroStaff plugin;

    public SystemCommand(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("scraftstaff.system")) {
            MessageUtils.sendKeyed(sender, "no_permission");
            return true;
        }

        if (args.length < 1) {
            sendHelp(sender);
            return true;
        }

        // Lower-casing lets "RESTART" match. Arguments after restart or cancel are ignored.
        switch (args[0].toLowerCase()) {
            case "restart" -> plugin.getRestartManager().startRestart(sender);
            case "cancel" -> plugin.getRestartManager().cancelRestart(sender);
            case "say" -> {
                if (args.length < 2) {
                    MessageUtils.sendKeyed(sender, "system_say_usage");
                    return true;
                }
                // "/system say Server restarts soon" gives "Server restarts soon", which is
                // broadcast as "&6| &eServer restarts soon" after colouring.
                String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // Same look as the restart announcements
                Bukkit.getServer().broadcast(MessageUtils.colorizeComponent("&6| &e" + text));
            }
            default -> sendHelp(sender);
        }

        return true;
    }

    private void sendHelp(CommandSender sender) {
        MessageUtils.sendKeyed(sender, "system_help_header");
        MessageUtils.sendKeyed(sender, "system_restart");
        MessageUtils.sendKeyed(sender, "system_cancel");
        MessageUtils.sendKeyed(sender, "system_say");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Only the subcommand position is completed; say text gets no suggestions.
            return Arrays.asList("restart", "cancel", "say").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
