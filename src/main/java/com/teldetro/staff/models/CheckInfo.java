/*
 * Holds one moderator check of a player. It records who was checked and by whom, when it happened,
 * a changeable status string, and a position given as three coordinates plus a world string. Every
 * field except status is set once by the constructor, and getCheckPosition bundles the position
 * into a small record.
 */
package com.teldetro.staff.models;

import java.time.Instant;
import java.util.UUID;

public class CheckInfo {
    private final UUID playerUuid;
    private final String playerName;
    private final UUID moderatorUuid;
    private final String moderatorName;
    private final Instant checkTime;
    /**
     * The only non-final field, so the status can be updated through setStatus after the check is
     * created.
     */
    private String status;
    private final double x, y, z;
    private final String world;
    
    public CheckInfo(UUID playerUuid, String playerName, 
                    UUID moderatorUuid, String moderatorName,
                    Instant checkTime, String status,
                    double x, double y, double z, String world) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.moderatorUuid = moderatorUuid;
        this.moderatorName = moderatorName;
        this.checkTime = checkTime;
        this.status = status;
        this.x = x;
        this.y = y;
        this.z = z;
        this.world = world;
    }
    
    public UUID getPlayerUuid() { return playerUuid; }
    public String getPlayerName() { return playerName; }
    public UUID getModeratorUuid() { return moderatorUuid; }
    public String getModeratorName() { return moderatorName; }
    public Instant getCheckTime() { return checkTime; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public String getWorld() { return world; }
    
    /**
     * Builds a new CheckPosition from the stored fields on every call.
     */
    public CheckPosition getCheckPosition() {
        return new CheckPosition(x, y, z, world);
    }
    
    // Вспомогательная запись для позиции проверки
    public record CheckPosition(double x, double y, double z, String world) {}
}
