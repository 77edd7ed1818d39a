/*
 * Handles a staff lookup of one player's linked accounts. The target comes from the first argument
 * or, for a player who gives none, is the sender. It reads the target's recorded IPs from
 * player_ips and then every account name seen on those IPs. It reports the merged names, which of
 * them are banned, the IPs, and the play time from player_playtime, formatted in Russian with the
 * right plural forms. A failed query is logged and its helper returns what it had collected so
 * far, so the report is still sent.
 */
package com.teldetro.staff.commands;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AccountsCommand implements CommandExecutor, TabCompleter {

    private final TeldetroStaff plugin;

    public AccountsCommand(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Without the permission the sender gets a denial, and returning true keeps Bukkit from
        // also printing the command's usage text.
        if (!sender.hasPermission("scraftstaff.accounts")) {
            MessageUtils.sendMessage(sender, "&cУ вас нет прав!");
            return true;
        }

        String targetName;

        if (args.length >= 1) {
            targetName = args[0];
        } else {
            // Only a player may leave out the nick, and then they look up their own account.
            if (!(sender instanceof Player)) {
                MessageUtils.sendMessage(sender, "&cИспользование: /accounts <ник>");
                return true;
            }
            targetName = sender.getName();
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        // Заголовок
        MessageUtils.sendMessage(sender, "&6=== Аккаунт &e" + target.getName() + " &6===");

        // Все аккаунты, связанные по IP
        List<String> allIps = getPlayerAllIps(target.getUniqueId());
        // The set drops duplicates, so an alt seen on two of the target's IPs is listed once. The
        // printed order is arbitrary, and the target is added afterwards so it appears even with
        // no IP records.
        Set<String> allAccountsSet = new HashSet<>();
        for (String ip : allIps) {
            allAccountsSet.addAll(getAccountsByIp(ip));
        }
        allAccountsSet.add(target.getName());
        List<String> allAccounts = new ArrayList<>(allAccountsSet);

        MessageUtils.sendMessage(sender, "&7Все аккаунты - &f" + String.join(" ", allAccounts));

        // Проверка на бан
        List<String> bannedAccounts = new ArrayList<>();
        for (String account : allAccounts) {
            // Each collected name is resolved to an OfflinePlayer again to ask whether that
            // account is banned.
            OfflinePlayer accountPlayer = Bukkit.getOfflinePlayer(account);
            if (accountPlayer.isBanned()) {
                bannedAccounts.add(account);
            }
        }

        if (!bannedAccounts.isEmpty()) {
            MessageUtils.sendMessage(sender, "&7Аккаунты в бане - &c" + String.join(" ", bannedAccounts));
        } else {
            MessageUtils.sendMessage(sender, "&7Аккаунты в бане - &aНет");
        }

        // Все IP аккаунта
        String ipsStr = allIps.isEmpty() ? "Нет данных" : String.join(" ", allIps);
        MessageUtils.sendMessage(sender, "&7Все IP - &f" + ipsStr);

        // Время в игре
        long playTime = getPlayerPlayTime(target.getUniqueId());
        String formattedTime = formatPlayTime(playTime);
        MessageUtils.sendMessage(sender, "&7Время в игре - &f" + formattedTime);

        return true;
    }

    private List<String> getAccountsByIp(String ip) {
        List<String> accounts = new ArrayList<>();
        String query = "SELECT DISTINCT player_name FROM player_ips WHERE player_ip = ?";

        // Try-with-resources closes only the statement, which also closes its ResultSet; the
        // shared connection from the data manager stays open for other queries.
        try (PreparedStatement stmt = plugin.getDataManager().getConnection().prepareStatement(query)) {
            stmt.setString(1, ip);
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                accounts.add(rs.getString("player_name"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to get accounts by IP: " + e.getMessage());
        }

        return accounts;
    }

    private long getPlayerPlayTime(UUID uuid) {
        String query = "SELECT play_time FROM player_playtime WHERE player_uuid = ?";

        try (PreparedStatement stmt = plugin.getDataManager().getConnection().prepareStatement(query)) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                // The value goes to formatPlayTime, which treats it as seconds; a player with no
                // row gets 0, shown as "0 минут".
                return rs.getLong("play_time");
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to get playtime: " + e.getMessage());
        }

        return 0;
    }

    /**
     * Splits seconds into whole days, hours and minutes, drops leftover seconds and skips zero
     * parts. For example, 90061 gives 1 day, 3661 % 86400 gives 1 hour, 61 gives 1 minute, so the
     * result is "1 день 1 час 1 минута". A value from 1 to 59 fills no part, so the last branch
     * still prints "0 минут".
     */
    private String formatPlayTime(long seconds) {
        if (seconds <= 0) return "0 минут";

        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;

        StringBuilder result = new StringBuilder();
        if (days > 0) result.append(days).append(" ").append(getDayWord(days)).append(" ");
        if (hours > 0) result.append(hours).append(" ").append(getHourWord(hours)).append(" ");
        if (minutes > 0 || result.length() == 0) result.append(minutes).append(" ").append(getMinuteWord(minutes));

        return result.toString().trim();
    }

    /**
     * Picks the Russian plural form. Numbers ending in 1 (but not 11) take the first form, numbers
     * ending in 2–4 (but not 12–14) the second, and all others the third: 21 gives день, 22 gives
     * дня, 12 gives дней.
     */
    private String getDayWord(long days) {
        if (days % 10 == 1 && days % 100 != 11) return "день";
        if (days % 10 >= 2 && days % 10 <= 4 && (days % 100 < 10 || days % 100 >= 20)) return "дня";
        return "дней";
    }

    /**
     * Same rule as getDayWord, applied to hours.
     */
    private String getHourWord(long hours) {
        if (hours % 10 == 1 && hours % 100 != 11) return "час";
        if (hours % 10 >= 2 && hours % 10 <= 4 && (hours % 100 < 10 || hours % 100 >= 20)) return "часа";
        return "часов";
    }

    private String getMinuteWord(long minutes) {
        if (minutes % 10 == 1 && minutes % 100 != 11) return "минута";
        if (minutes % 10 >= 2 && minutes % 10 <= 4 && (minutes % 100 < 10 || minutes % 100 >= 20)) return "минуты";
        return "минут";
    }

    private List<String> getPlayerAllIps(UUID uuid) {
        List<String> ips = new ArrayList<>();
        String query = "SELECT DISTINCT player_ip FROM player_ips WHERE player_uuid = ?";

        try (PreparedStatement stmt = plugin.getDataManager().getConnection().prepareStatement(query)) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                ips.add(rs.getString("player_ip"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to get all IPs: " + e.getMessage());
        }

        return ips;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Offers online player names that begin with the typed text in any letter case; offline
        // players are never suggested.
        if (args.length == 1) {
            // Автодополнение для ника игрока
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
