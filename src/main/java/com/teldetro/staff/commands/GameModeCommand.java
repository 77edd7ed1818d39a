/*
 * Sets a game mode from a numeric code, either for the sender or for a named online player. The
 * mode is resolved and validated before the name, so a bad code is reported even when the name is
 * also wrong. A named target works from the console, while the self form requires a player sender.
 * Messages report the mode by its enum name, such as CREATIVE.
 */
package com.teldetro.staff.commands;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class GameModeCommand implements CommandExecutor, TabCompleter {

    private final TeldetroStaff plugin;

    public GameModeCommand(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("scraftstaff.gm")) {
            MessageUtils.sendKeyed(sender, "no_permission");
            return true;
        }

        // With no arguments, the usage line and the four mode lines go to any sender, the console
        // included.
        if (args.length < 1) {
            MessageUtils.sendKeyed(sender, "gm_usage");
            MessageUtils.sendKeyed(sender, "gm_0");
            MessageUtils.sendKeyed(sender, "gm_1");
            MessageUtils.sendKeyed(sender, "gm_2");
            MessageUtils.sendKeyed(sender, "gm_3");
            return true;
        }

        // Matching is exact, with no trimming or name forms. "1" gives CREATIVE, while "creative"
        // or " 1" fall to null and gm_invalid.
        GameMode mode = switch (args[0]) {
            case "0" -> GameMode.SURVIVAL;
            case "1" -> GameMode.CREATIVE;
            case "2" -> GameMode.ADVENTURE;
            case "3" -> GameMode.SPECTATOR;
            default -> null;
        };
        if (mode == null) {
            MessageUtils.sendKeyed(sender, "gm_invalid");
            return true;
        }

        // С ником - меняем режим другому игроку
        if (args.length >= 2) {
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                MessageUtils.sendKeyed(sender, "player_not_found");
                return true;
            }
            target.setGameMode(mode);
            // Only the sender is told of the change; unlike FlyCommand, the target gets no
            // message.
            MessageUtils.sendKeyed(sender, "gm_changed_other", "player", target.getName(), "mode", mode.name());
            return true;
        }

        // Reached only with exactly one argument, so the mode applies to the sender, who must be a
        // player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players!");
            return true;
        }

        player.setGameMode(mode);
        MessageUtils.sendKeyed(player, "gm_changed_self", "mode", mode.name());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Completion is by plain prefix with no lower-casing, since the choices are digits.
            return Arrays.asList("0", "1", "2", "3").stream()
                    .filter(s -> s.startsWith(args[0]))
                    .collect(Collectors.toList());
        }
        if (args.length == 2) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
