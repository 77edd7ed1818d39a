package com.teldetro.staff.models;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Модель данных для сессии проверки игрока
 */
public class CheckSession {
    
    /**
     * Player, admin, start time and total duration are fixed at creation. Only the end time and
     * the active flag change later.
     */
    private final UUID playerUUID;
    private final String playerName;
    private final UUID adminUUID;
    private final long startTime;
    private final long totalTimeSeconds;
    private long endTime;
    private boolean active;
    
    /**
     * Конструктор сессии проверки
     * @param player игрок
     * @param admin администратор
     * @param totalTimeSeconds общее время в секундах
     */
    public CheckSession(Player player, Player admin, long totalTimeSeconds) {
        this.playerUUID = player.getUniqueId();
        this.playerName = player.getName();
        // The admin is optional, and a null UUID means no admin player started the check.
        this.adminUUID = admin != null ? admin.getUniqueId() : null;
        this.startTime = System.currentTimeMillis();
        this.totalTimeSeconds = totalTimeSeconds;
        this.active = true;
    }
    
    public UUID getPlayerUUID() {
        return playerUUID;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public UUID getAdminUUID() {
        return adminUUID;
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    public long getEndTime() {
        // Stays 0 until setEndTime is called.
        return endTime;
    }
    
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }
    
    /**
     * Получает оставшееся время до автоматического бана
     * @param autoBanTimeSeconds не используется, расчёт идёт от общего времени сессии
     * @return оставшееся время в секундах
     */
    public long getRemainingTime(long autoBanTimeSeconds) {
        // Elapsed time is truncated to whole seconds and the argument is ignored. For example,
        // total 300 with 90.7 s elapsed gives 90, so 210 remains. The result is never negative: it
        // stays 0 after expiry.
        long elapsed = (System.currentTimeMillis() - startTime) / 1000L;
        return Math.max(0L, totalTimeSeconds - elapsed);
    }
    
    /**
     * @return общее время проверки в секундах
     */
    public long getTotalTimeSeconds() {
        return totalTimeSeconds;
    }
}
