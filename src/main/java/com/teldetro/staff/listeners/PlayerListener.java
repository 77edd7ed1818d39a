package com.teldetro.staff.listeners;

import com.teldetro.staff.TeldetroStaffPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Слушатель событий игроков
 * Обрабатывает движение, присоединение и выход игроков
 */
public class PlayerListener implements Listener {
    
    private final TeldetroStaffPlugin plugin;
    
    public PlayerListener(TeldetroStaffPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Обработчик события движения игрока
     * Передаёт движение замороженных игроков менеджеру заморозки
     * @param event событие движения
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Проверяем, заморожен ли игрок
        if (plugin.getFreezeManager().isFrozen(event.getPlayer())) {
            // This handler runs on every player move, so only frozen players are passed on. The
            // event itself is not cancelled here.
            plugin.getFreezeManager().handlePlayerMove(event.getPlayer());
        }
    }
    
    /**
     * Обработчик присоединения игрока
     * Логирует IP для системы твинков
     * @param event событие присоединения
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Логируем IP для системы твинков (по-тихому)
        String ip = event.getPlayer().getAddress().getAddress().getHostAddress();
        // The IP is written on every join, together with the current name, so a renamed account
        // keeps its UUID but gets the new name.
        plugin.getAccountManager().updatePlayerIP(event.getPlayer().getUniqueId(), 
            event.getPlayer().getName(), ip);
            
        // Начинаем отслеживание времени игры
        if (plugin.getPlayTimeManager() != null) {
            // Only the play-time manager is null-checked here. The other managers are used
            // directly.
            plugin.getPlayTimeManager().startSession(event.getPlayer());
        }
    }
    
    /**
     * Обработчик выхода игрока
     * Обрабатывает выход во время заморозки или проверки
     * @param event событие выхода
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Если игрок вышел во время заморозки - автоматически размораживаем
        if (plugin.getFreezeManager().isFrozen(event.getPlayer())) {
            // A null admin means the unfreeze was not started by any staff member.
            plugin.getFreezeManager().unfreezePlayer(event.getPlayer(), null);
        }
        
        // Если игрок вышел во время проверки - банем
        if (plugin.getCheckManager().isUnderCheck(event.getPlayer())) {
            // Leaving while under check bans the player. This runs after the unfreeze above, so a
            // player who is both frozen and under check gets both.
            plugin.getCheckManager().banPlayer(event.getPlayer(), "Выход во время проверки");
        }
        
        // Завершаем сессию игры
        if (plugin.getPlayTimeManager() != null) {
            plugin.getPlayTimeManager().endSession(event.getPlayer());
        }
    }
}
