/*
 * Records one frozen player: identity, the freezing admin's UUID, the freeze moment in epoch
 * milliseconds, the location to hold them at, and whether a movement warning has been recorded.
 * The admin may be null, which leaves adminUUID null.
 */
package com.teldetro.staff.models;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Модель данных для замороженного игрока
 */
public class FrozenPlayer {
    
    private final UUID playerUUID;
    private final String playerName;
    private final UUID adminUUID;
    private final long freezeTime;
    /**
     * Cloned on construction, on read and on write, so mutating a Location obtained from or passed
     * to this object never moves the stored point.
     */
    private Location frozenLocation;
    /**
     * Starts false for every new record; only the setter changes it.
     */
    private boolean movementWarned;
    
    /**
     * Конструктор замороженного игрока
     * @param player игрок
     * @param admin администратор
     */
    public FrozenPlayer(Player player, Player admin) {
        this.playerUUID = player.getUniqueId();
        this.playerName = player.getName();
        this.adminUUID = admin != null ? admin.getUniqueId() : null;
        this.freezeTime = System.currentTimeMillis();
        this.frozenLocation = player.getLocation().clone();
        this.movementWarned = false;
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
    
    public long getFreezeTime() {
        return freezeTime;
    }
    
    public Location getFrozenLocation() {
        return frozenLocation != null ? frozenLocation.clone() : null;
    }
    
    public void setFrozenLocation(Location frozenLocation) {
        this.frozenLocation = frozenLocation != null ? frozenLocation.clone() : null;
    }
    
    public boolean isMovementWarned() {
        return movementWarned;
    }
    
    public void setMovementWarned(boolean movementWarned) {
        this.movementWarned = movementWarned;
    }
}
