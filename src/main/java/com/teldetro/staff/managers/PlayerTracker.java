/*
 * Records each joining player's IP and join time, and adds up playtime in the player_playtime
 * table through DataManager's shared connection. The stored join time marks the start of the
 * uncounted interval. A task every minute adds the elapsed seconds for online players and resets
 * the mark, and a quit adds the rest. All statements run synchronously on the calling server
 * thread.
 */
package com.teldetro.staff.managers;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerTracker implements Listener {
    private final TeldetroStaff plugin;
    private final Map<UUID, Long> joinTimes;
    private final Map<UUID, String> playerIps;
    
    public PlayerTracker(TeldetroStaff plugin) {
        this.plugin = plugin;
        this.joinTimes = new ConcurrentHashMap<>();
        this.playerIps = new ConcurrentHashMap<>();
        
        // Start periodic playtime saver (every 1 min)
        new BukkitRunnable() {
            @Override
            public void run() {
                saveAllPlaytime();
            }
        }.runTaskTimer(plugin, 1200L, 1200L);
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The address is the socket's IP as text, IPv4 or IPv6, which fits the 45-character
        // column.
        String ip = player.getAddress().getAddress().getHostAddress();
        
        joinTimes.put(uuid, System.currentTimeMillis());
        playerIps.put(uuid, ip);
        
        savePlayerIp(uuid, player.getName(), ip);
        
        // mark player's language
        String lang = plugin.getConfig().getString("language." + uuid, "ru");
        MessageUtils.setPlayerLanguage(player, lang);
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        // Saving must come before the removals below, because savePlaytime reads the join time
        // from the map.
        savePlaytime(player);
        
        joinTimes.remove(player.getUniqueId());
        playerIps.remove(player.getUniqueId());
    }
    
    private void savePlaytime(Player player) {
        Long joinTime = joinTimes.get(player.getUniqueId());
        if (joinTime != null) {
            // Integer division drops the part-second. For example, 90,500 ms since the mark counts
            // as 90 seconds.
            long playtime = (System.currentTimeMillis() - joinTime) / 1000; // in seconds
            updatePlaytime(player.getUniqueId(), player.getName(), playtime);
        }
    }
    
    private void saveAllPlaytime() {
        // setValue on a ConcurrentHashMap entry writes through to the map, which resets the mark
        // for the next interval.
        for (Map.Entry<UUID, Long> entry : joinTimes.entrySet()) {
            Player player = plugin.getServer().getPlayer(entry.getKey());
            // Offline players are skipped, and their time is left for the quit handler to count.
            if (player != null && player.isOnline()) {
                long playtime = (System.currentTimeMillis() - entry.getValue()) / 1000;
                updatePlaytime(entry.getKey(), player.getName(), playtime);
                // The mark is reset even if the update failed, since failures are caught inside
                // updatePlaytime, so those seconds are not retried.
                entry.setValue(System.currentTimeMillis());
            }
        }
    }
    
    private void updatePlaytime(UUID uuid, String playerName, long additionalSeconds) {
        // Upsert: the first save inserts the seconds as the total, and later saves add them.
        // Parameters 3 and 5 both carry the same amount, and the name is refreshed each time.
        String query = """
            INSERT INTO player_playtime (player_uuid, player_name, play_time, last_update)
            VALUES (?, ?, ?, ?)
            ON CONFLICT(player_uuid) DO UPDATE SET
            play_time = play_time + ?,
            player_name = ?,
            last_update = ?
        """;
        
        try (PreparedStatement stmt = plugin.getDataManager().getConnection().prepareStatement(query)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, playerName);
            stmt.setLong(3, additionalSeconds);
            stmt.setTimestamp(4, Timestamp.from(Instant.now()));
            stmt.setLong(5, additionalSeconds);
            stmt.setString(6, playerName);
            stmt.setTimestamp(7, Timestamp.from(Instant.now()));
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to update playtime: " + e.getMessage());
        }
    }
    
    private void savePlayerIp(UUID uuid, String playerName, String ip) {
        // A repeat join from the same address only refreshes last_seen; player_name keeps the
        // value from the first insert.
        String query = """
            INSERT INTO player_ips (player_uuid, player_name, player_ip, last_seen)
            VALUES (?, ?, ?, ?)
            ON CONFLICT(player_uuid, player_ip) DO UPDATE SET
            last_seen = ?
        """;
        
        try (PreparedStatement stmt = plugin.getDataManager().getConnection().prepareStatement(query)) {
            stmt.setString(1, uuid.toString());
            stmt.setString(2, playerName);
            stmt.setString(3, ip);
            stmt.setTimestamp(4, Timestamp.from(Instant.now()));
            stmt.setTimestamp(5, Timestamp.from(Instant.now()));
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to save player IP: " + e.getMessage());
        }
    }
}
