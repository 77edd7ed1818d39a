package com.teldetro.staff.models;

import java.time.Instant;
import java.util.UUID;

/**
 * A temp ban as stored in temp_bans. The id is known only after the row is written; the moderator
 * UUID is null when the system issued the ban.
 */
public class BanInfo {
    private int id;
    private final UUID playerUuid;
    private final String playerName;
    private final UUID moderatorUuid;
    private final String moderatorName;
    private final String reason;
    private final Instant banTime;
    private final Instant unbanTime;
    private final boolean active;
    
    public BanInfo(UUID playerUuid, String playerName,
                   UUID moderatorUuid, String moderatorName,
                   String reason, Instant banTime, Instant unbanTime, boolean active) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.moderatorUuid = moderatorUuid;
        this.moderatorName = moderatorName;
        this.reason = reason;
        this.banTime = banTime;
        this.unbanTime = unbanTime;
        this.active = active;
    }
    
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getPlayerUuid() { return playerUuid; }
    public String getPlayerName() { return playerName; }
    public UUID getModeratorUuid() { return moderatorUuid; }
    public String getModeratorName() { return moderatorName; }
    public String getReason() { return reason; }
    public Instant getBanTime() { return banTime; }
    public Instant getUnbanTime() { return unbanTime; }
    public boolean isActive() { return active; }
    
    /**
     * Milliseconds until the unban time; negative once it has passed.
     */
    public long getRemainingTime() {
        return unbanTime.toEpochMilli() - System.currentTimeMillis();
    }
}
