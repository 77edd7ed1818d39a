/*
 * Opens an online player's inventory for the player who runs the command. The command checks the
 * permission, then requires a player sender and a name argument. It resolves the name to an online
 * player and passes viewer and target to the inventory manager's openInventory. Every outcome
 * returns true, so Bukkit never shows its own usage text.
 */
package com.teldetro.staff.commands;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InventorySeeCommand implements CommandExecutor {

    private final TeldetroStaff plugin;

    public InventorySeeCommand(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("scraftstaff.inventorysee")) {
            MessageUtils.sendKeyed(sender, "no_permission");
            return true;
        }

        if (!(sender instanceof Player viewer)) {
            sender.sendMessage("This command can only be used by players!");
            return true;
        }

        if (args.length < 1) {
            MessageUtils.sendKeyed(viewer, "inventorysee_usage");
            return true;
        }

        // Only the first argument is used and anything after it is ignored. Offline players give
        // null and player_not_found.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            MessageUtils.sendKeyed(viewer, "player_not_found");
            return true;
        }

        plugin.getInventoryManager().openInventory(viewer, target);
        return true;
    }
}
