/*
 * Lets a player show or switch their message language between Russian and English, storing the
 * choice in the plugin config under their UUID and also handing it to MessageUtils.
 */
package com.teldetro.staff.commands;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class LanguageCommand implements CommandExecutor, TabCompleter {

    private final TeldetroStaff plugin;

    public LanguageCommand(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The choice is stored per player UUID, so non-player senders are turned away.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players!");
            return true;
        }

        if (args.length < 1) {
            // With no argument the stored choice is shown, falling back to ru when unset; any
            // stored value other than ru is shown as English.
            String currentLang = plugin.getConfig().getString("language." + player.getUniqueId(), "ru");
            MessageUtils.sendMessage(player, "&6=== Language / Язык ===");
            MessageUtils.sendMessage(player, "&7Current language: &f" + (currentLang.equals("ru") ? "Русский" : "English"));
            MessageUtils.sendMessage(player, "&7Usage: /language <ru/en>");
            return true;
        }

        // The code is lowercased first, so RU or En are accepted; anything else is refused before
        // the config is touched.
        String lang = args[0].toLowerCase();
        if (!lang.equals("ru") && !lang.equals("en")) {
            MessageUtils.sendMessage(player, "&cInvalid language! Use ru or en");
            return true;
        }

        plugin.getConfig().set("language." + player.getUniqueId(), lang);
        // saveConfig writes the config to disk so the choice survives a restart.
        plugin.saveConfig();

        MessageUtils.setPlayerLanguage(player, lang);

        if (lang.equals("ru")) {
            MessageUtils.sendMessage(player, "&aЯзык изменён на русский!");
        } else {
            MessageUtils.sendMessage(player, "&aLanguage changed to English!");
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // The lowercased typed prefix is matched against both codes, so an empty argument
            // offers both.
            return Arrays.asList("ru", "en").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Arrays.asList();
    }
}
