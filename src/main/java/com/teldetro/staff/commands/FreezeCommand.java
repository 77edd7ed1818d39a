/*
 * Freezes or unfreezes a player on behalf of a moderator. After the permission check and the
 * player-sender check, the target is either the named online player or, with no argument, the
 * player this moderator froze, found through the freeze manager. freezePlayer then toggles that
 * target's state. Tab completion suggests online names for the first argument.
 */
package com.teldetro.staff.commands;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class FreezeCommand implements CommandExecutor, TabCompleter {

    private final TeldetroStaff plugin;

    public FreezeCommand(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("scraftstaff.freeze")) {
            MessageUtils.sendKeyed(sender, "no_permission");
            return true;
        }

        if (!(sender instanceof Player moderator)) {
            sender.sendMessage("This command can only be used by players!");
            return true;
        }

        Player target;

        // A named target may have been frozen by another moderator, and freezePlayer still
        // receives this moderator.
        if (args.length >= 1) {
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                MessageUtils.sendKeyed(moderator, "player_not_found");
                return true;
            }
        } else {
            // Без ника - игрок, которого заморозил этот модератор
            target = plugin.getFreezeManager().getFrozenBy(moderator);
            // With no argument, a moderator who has frozen nobody gets freeze_no_target instead of
            // a help text.
            if (target == null) {
                MessageUtils.sendKeyed(moderator, "freeze_no_target");
                return true;
            }
        }

        // freezePlayer toggles: a frozen target is unfrozen.
        plugin.getFreezeManager().freezePlayer(target, moderator);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, with online names matched by case-insensitive
        // prefix.
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
