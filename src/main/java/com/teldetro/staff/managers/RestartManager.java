/*
 * Runs a staff-triggered server restart. startRestart sets the shared restarting flag and
 * schedules a once-per-second timer that counts down from 60. The timer broadcasts at 60, at 30
 * and at each of the last ten seconds, then kicks every online player and shuts the server down
 * one second later. cancelRestart stops the timer and clears the flag. While the flag is set,
 * onPlayerLogin refuses new logins, so joins are blocked for the whole countdown and not only at
 * shutdown.
 */
package com.teldetro.staff.managers;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class RestartManager implements Listener {
    private final TeldetroStaff plugin;
    /**
     * Handle of the countdown timer, kept so cancelRestart can stop it; it is null before the
     * first start and after a cancel.
     */
    private BukkitTask restartTask;
    /**
     * Stops a second countdown from starting and is read by onPlayerLogin; only startRestart sets
     * it and only cancelRestart clears it.
     */
    private boolean restarting = false;
    
    public RestartManager(TeldetroStaff plugin) {
        this.plugin = plugin;
    }
    
    public void startRestart(CommandSender sender) {
        if (restarting) {
            MessageUtils.sendMessage(sender, 
                "&cРестарт уже запущен!");
            return;
        }
        
        restarting = true;
        // A one-element array lets the anonymous runnable change the counter, because captured
        // locals must be effectively final.
        int[] timeLeft = {60};
        
        restartTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The counter reaches 0 on the 61st run: the first run is at tick 0 with 60, and
                // each run subtracts one. So the run at tick 1200, 60 seconds in, performs the
                // restart, and cancel keeps the timer from firing again.
                if (timeLeft[0] <= 0) {
                    performRestart();
                    cancel();
                    return;
                }
                
                // Сообщения в зависимости от оставшегося времени
                if (timeLeft[0] == 60) {
                    Component message = MessageUtils.colorizeComponent("&6| &eРестарт будет через &c" + 
                        timeLeft[0] + " &eсекунд");
                    Bukkit.getServer().broadcast(message);
                } else if (timeLeft[0] == 30) {
                    Component message = MessageUtils.colorizeComponent("&6| &eРестарт будет через &c" + 
                        timeLeft[0] + " &eсекунд");
                    Bukkit.getServer().broadcast(message);
                } else if (timeLeft[0] <= 10 && timeLeft[0] > 0) {
                    Component message = MessageUtils.colorizeComponent("&c&l| &eРестарт будет через &c&l" + 
                        timeLeft[0] + " &e&lсекунд");
                    Bukkit.getServer().broadcast(message);
                }
                
                // Decrementing after the messages makes the announced number equal the seconds
                // left until the zero run, e.g. 30 is shown 30 runs before it.
                timeLeft[0]--;
            }
        }.runTaskTimer(plugin, 0L, 20L); // 20 тиков = 1 секунда
    }
    
    public void cancelRestart(CommandSender sender) {
        if (!restarting) {
            MessageUtils.sendMessage(sender, 
                "&cРестарт не был запущен!");
            return;
        }
        
        if (restartTask != null) {
            restartTask.cancel();
            restartTask = null;
        }
        
        restarting = false;
        
        Component message = MessageUtils.colorizeComponent("&6| &e" + sender.getName() +
            " &6отменил рестарт.");
        Bukkit.getServer().broadcast(message);
    }
    
    private void performRestart() {
        // Кикаем всех игроков с сообщением о перезагрузке
        Component kickMessage = MessageUtils.colorizeComponent(
            "&cСервер перезагружается! Подождите немного."
        );
        
        // Kicks happen on this tick, while the shutdown waits 20 more ticks.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.kick(kickMessage);
        }
        
        // Выключаем сервер через 20 тиков (1 секунда) после кика игроков
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Bukkit.shutdown();
        }, 20L);
    }
    
    // Запрещаем вход при рестарте
    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        if (restarting) {
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, 
                ChatColor.translateAlternateColorCodes('&',
                    "&cСервер перезагружается! Попробуйте зайти через минуту."));
        }
    }
}
