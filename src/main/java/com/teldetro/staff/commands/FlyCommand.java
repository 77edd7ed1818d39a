/*
 * Toggles a player's permission to fly together with their flying state. With no argument the
 * sender must be a player and toggles itself. With a name, any sender holding the permission, the
 * console included, toggles that online player. The target is then told its new state, and the
 * sender gets a fly_changed summary. toggleFlight derives the new state from getAllowFlight and
 * applies it to both flags.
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

public class FlyCommand implements CommandExecutor, TabCompleter {

    private final TeldetroStaff plugin;

    public FlyCommand(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("scraftstaff.fly")) {
            MessageUtils.sendKeyed(sender, "no_permission");
            return true;
        }

        // Без ника - переключаем полёт себе
        if (args.length < 1) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("This command can only be used by players!");
                return true;
            }
            // The player's own toggle sends a single message and no fly_changed summary.
            boolean fly = toggleFlight(player);
            MessageUtils.sendKeyed(player, fly ? "fly_enabled" : "fly_disabled");
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            MessageUtils.sendKeyed(sender, "player_not_found");
            return true;
        }

        boolean fly = toggleFlight(target);
        MessageUtils.sendKeyed(target, fly ? "fly_enabled" : "fly_disabled");
        // The arguments after the key are placeholder name and value pairs. The status value
        // carries & colour codes, green ON or red OFF.
        MessageUtils.sendKeyed(sender, "fly_changed", "status", fly ? "&aON" : "&cOFF", "player", target.getName());
        return true;
    }

    /**
     * Returns the new state.
     */
    private boolean toggleFlight(Player p) {
        // Allow-flight is set before setFlying because Bukkit refuses setFlying(true) for a player
        // who may not fly. Setting both means enabling lifts the player into flight at once, and
        // disabling drops them.
        boolean fly = !p.getAllowFlight();
        p.setAllowFlight(fly);
        p.setFlying(fly);
        return fly;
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
