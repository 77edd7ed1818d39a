/*
 * Issues timed bans and enforces them at login. tempBan turns a duration string into an end time
 * and stores a BanInfo through the data manager. It then adds the player to the server ban list
 * until that time, kicks them and notifies staff and the console. onPlayerLogin reads the stored
 * active bans for the joining UUID, refuses the login while one is still running and marks expired
 * ones inactive as it goes. unban works only on the server's name ban list.
 */
package com.teldetro.staff.managers;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.models.BanInfo;
import com.teldetro.staff.utils.TimeUtils;

import java.time.Instant;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CompletionException;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class TempBanManager implements Listener {
    private final TeldetroStaff plugin;

    public TempBanManager(TeldetroStaff plugin) {
        this.plugin = plugin;
    }

    public void tempBan(Player target, Player moderator, String reason, String duration) {
        UUID playerUuid = target.getUniqueId();
        String playerName = target.getName();
        // A null moderator means an automatic ban: the name becomes System and the moderator UUID
        // stays null.
        String moderatorName = moderator != null ? moderator.getName() : "System";
        UUID moderatorUuid = moderator != null ? moderator.getUniqueId() : null;
        
        // Парсим длительность
        long durationMillis = TimeUtils.parseDuration(duration);
        // The end time is derived from this one start instant, and that same end time goes into
        // both the stored ban and the server ban list.
        Instant banTime = Instant.now();
        Instant unbanTime = banTime.plusMillis(durationMillis);
        
        // Форматируем длительность для сообщения
        String formattedDuration = TimeUtils.formatDuration(durationMillis);
        
        // Создаем информацию о бане
        BanInfo banInfo = new BanInfo(
            playerUuid,
            playerName,
            moderatorUuid,
            moderatorName,
            reason,
            banTime,
            unbanTime,
            true
        );
        
        // Сохраняем бан
        plugin.getDataManager().saveBan(banInfo);
        
        // Формируем сообщение о бане
        String banMessage = ChatColor.translateAlternateColorCodes('&',
            "&c&l! ТЫ ЗАБАНЕН!\n" +
            "&7Ник - &f" + playerName + "\n" +
            "&7Причина - &f" + reason + "\n" +
            "&7Срок - &f" + formattedDuration + "\n" +
            "&7Модератор - &f" + moderatorName
        );
        
        // Баним игрока
        target.banPlayer(banMessage, Date.from(unbanTime));
        // The kick removes the player at once. Later logins are refused by the server's ban list
        // until the ban ends, and by the stored-ban check in onPlayerLogin.
        target.kickPlayer(banMessage);
        
        // Сообщение всем модераторам
        String broadcastMsg = ChatColor.translateAlternateColorCodes('&',
            "&c" + playerName + " &6был забанен модератором &c" + 
            moderatorName + " &6Причина: &c" + reason + 
            " &6Срок: &c" + formattedDuration
        );
        
        // Only players holding the scraftstaff.staff permission or operator status receive the
        // notice.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.hasPermission("scraftstaff.staff") || online.isOp()) {
                online.sendMessage(broadcastMsg);
            }
        }
        
        // Логируем в консоль
        Bukkit.getConsoleSender().sendMessage(broadcastMsg);
        plugin.getLogger().info(moderatorName + " забанил " + playerName + 
            " на " + formattedDuration + " | Причина: " + reason);
    }
    
    public void unban(String playerName) {
        plugin.getServer().getBanList(BanList.Type.NAME).pardon(playerName);
        plugin.getLogger().info(playerName + " был разбанен");
    }
    
    /**
     * HIGHEST priority runs after lower-priority login handlers, so a refusal here overrides an
     * earlier allow.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(PlayerLoginEvent event) {
        Player player = event.getPlayer();
        try {
            // join blocks the login thread until the data manager's future completes; if it fails,
            // the exception is caught below and the login goes ahead.
            var bans = plugin.getDataManager().getActiveBans(player.getUniqueId()).join();
            // Bans are checked in the order returned. Expired ones met before the first running
            // ban are deactivated, and the method returns at that running ban, leaving any later
            // entries unchecked.
            for (BanInfo ban : bans) {
                if (ban.getUnbanTime().isAfter(Instant.now())) {
                    // Ban is still active
                    String formattedDuration = TimeUtils.formatDuration(ban.getRemainingTime());
                    // Same layout as the message built in tempBan, but it shows the time remaining
                    // instead of the full length, with System when no moderator name is stored.
                    String message = ChatColor.translateAlternateColorCodes('&',
                        "&c&l! ТЫ ЗАБАНЕН!\n" +
                        "&7Ник - &f" + ban.getPlayerName() + "\n" +
                        "&7Причина - &f" + ban.getReason() + "\n" +
                        "&7Срок - &f" + formattedDuration + "\n" +
                        "&7Модератор - &f" + 
                        (ban.getModeratorName() != null ? ban.getModeratorName() : "System")
                    );
                    
                    event.disallow(PlayerLoginEvent.Result.KICK_BANNED, message);
                    return;
                } else {
                    // Ban expired, deactivate it
                    plugin.getDataManager().deactivateBan(ban.getId());
                }
            }
        } catch (CompletionException e) {
            plugin.getLogger().warning("Не удалось проверить баны игрока " + player.getName() +
                ": " + e.getMessage());
        }
    }
    
    /**
     * Only logs a notice; it reads and changes no ban data.
     */
    public void cleanup() {
        plugin.getLogger().info("Очистка просроченных банов...");
    }
}
