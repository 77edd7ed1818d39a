/*
 * Opens one JDBC connection when constructed, to SQLite or MySQL depending on config, and creates
 * the five tables if they are absent. It then offers asynchronous writes and reads for temp bans
 * and check history. Each async method runs on the common fork-join pool and uses the single
 * shared connection field. An SQLException is logged and swallowed, so the future still completes
 * normally, with an empty list or an unset id. getConnection hands the same connection to other
 * classes for their own statements, and close() releases it.
 */
package com.teldetro.staff.managers;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.models.BanInfo;
import com.teldetro.staff.models.CheckInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

public class DataManager {
    private final TeldetroStaff plugin;
    /**
     * The one connection used by every query here and by callers of getConnection. It stays null
     * if setup throws before connecting.
     */
    private Connection connection;
    
    public DataManager(TeldetroStaff plugin) {
        this.plugin = plugin;
        // Construction can therefore throw IllegalStateException, and no usable DataManager
        // results.
        initializeDatabase();
    }
    
    /**
     * Any type other than "mysql" (ignoring case) falls back to SQLite. If connecting or table
     * creation throws, the error is thrown on, so the plugin is disabled.
     */
    private void initializeDatabase() {
        String type = plugin.getConfig().getString("database.type", "sqlite");
        
        try {
            if (type.equalsIgnoreCase("mysql")) {
                setupMySQL();
            } else {
                setupSQLite();
            }
            
            // Tables are created only after a connection exists, so both backends get the same DDL
            // strings.
            createTables();
        } catch (SQLException e) {
            // The plugin keeps no DataManager to close at disable, so a connection made is closed here.
            close();
            throw new IllegalStateException("Failed to initialize database!", e);
        }
    }
    
    private void setupSQLite() throws SQLException {
        // The database is the file that database.sqlite-path names, else staff_data.db inside the
        // plugin's data folder; the driver creates it on first connect if absent.
        String url = "jdbc:sqlite:" + plugin.getConfig().getString("database.sqlite-path",
            plugin.getDataFolder() + "/staff_data.db");
        // The connection is opened on the calling thread, the one that constructs this manager.
        connection = DriverManager.getConnection(url);
    }
    
    private void setupMySQL() throws SQLException {
        String host = plugin.getConfig().getString("database.mysql.host");
        // Bukkit's getInt gives 0 for a missing key, so an absent port yields a URL with port 0.
        int port = plugin.getConfig().getInt("database.mysql.port");
        String database = plugin.getConfig().getString("database.mysql.database");
        String username = plugin.getConfig().getString("database.mysql.username");
        String password = plugin.getConfig().getString("database.mysql.password");
        
        String url = "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false";
        connection = DriverManager.getConnection(url, username, password);
    }
    
    /**
     * Each statement uses IF NOT EXISTS, so it runs harmlessly on every startup. It never alters a
     * table that already exists, so editing these column lists does not change an existing
     * database.
     */
    private void createTables() throws SQLException {
        String tempBans = """
            CREATE TABLE IF NOT EXISTS temp_bans (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                player_uuid VARCHAR(36) NOT NULL,
                player_name VARCHAR(16) NOT NULL,
                moderator_uuid VARCHAR(36),
                moderator_name VARCHAR(16),
                reason TEXT NOT NULL,
                ban_time TIMESTAMP NOT NULL,
                unban_time TIMESTAMP NOT NULL,
                is_active BOOLEAN DEFAULT 1
            )
        """;
        
        String checkHistory = """
            CREATE TABLE IF NOT EXISTS check_history (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                player_uuid VARCHAR(36) NOT NULL,
                player_name VARCHAR(16) NOT NULL,
                moderator_uuid VARCHAR(36),
                moderator_name VARCHAR(16),
                check_time TIMESTAMP NOT NULL,
                status VARCHAR(20) NOT NULL,
                check_position_x DOUBLE,
                check_position_y DOUBLE,
                check_position_z DOUBLE,
                check_world VARCHAR(32)
            )
        """;
        
        // The UNIQUE pair is the conflict target for PlayerTracker's IP upsert, giving one row per
        // player and address.
        String playerIps = """
            CREATE TABLE IF NOT EXISTS player_ips (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                player_uuid VARCHAR(36) NOT NULL,
                player_name VARCHAR(16) NOT NULL,
                player_ip VARCHAR(45) NOT NULL,
                last_seen TIMESTAMP NOT NULL,
                UNIQUE(player_uuid, player_ip)
            )
        """;
        
        // player_uuid as primary key is the conflict target for PlayerTracker's playtime upsert,
        // giving one running total per player.
        String playerPlaytime = """
            CREATE TABLE IF NOT EXISTS player_playtime (
                player_uuid VARCHAR(36) PRIMARY KEY,
                player_name VARCHAR(16) NOT NULL,
                play_time BIGINT DEFAULT 0,
                last_update TIMESTAMP NOT NULL
            )
        """;
        
        // Keyed by moderator, so each moderator can have at most one stored point.
        String checkPoints = """
            CREATE TABLE IF NOT EXISTS check_points (
                moderator_uuid VARCHAR(36) PRIMARY KEY,
                world VARCHAR(32) NOT NULL,
                x DOUBLE NOT NULL,
                y DOUBLE NOT NULL,
                z DOUBLE NOT NULL
            )
        """;
        
        // The tables are created in order; if one fails, the later ones are skipped and the
        // exception reaches initializeDatabase.
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(tempBans);
            stmt.execute(checkHistory);
            stmt.execute(playerIps);
            stmt.execute(playerPlaytime);
            stmt.execute(checkPoints);
        }
    }
    
    // Tempbans
    public CompletableFuture<Void> saveBan(BanInfo banInfo) {
        return CompletableFuture.runAsync(() -> {
            String query = """
            INSERT INTO temp_bans
            (player_uuid, player_name, moderator_uuid, moderator_name, reason, ban_time, unban_time, is_active)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """;
            
            // Generated keys are requested so that the new row id can be copied back onto the
            // BanInfo.
            try (PreparedStatement stmt = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                stmt.setString(1, banInfo.getPlayerUuid().toString());
                stmt.setString(2, banInfo.getPlayerName());
                // The moderator columns accept null, so a ban without a moderator is stored with
                // empty moderator fields.
                stmt.setString(3, banInfo.getModeratorUuid() != null ? banInfo.getModeratorUuid().toString() : null);
                stmt.setString(4, banInfo.getModeratorName());
                stmt.setString(5, banInfo.getReason());
                // A null ban or unban time throws outside the SQLException catch, which completes
                // the future exceptionally instead of logging.
                stmt.setTimestamp(6, Timestamp.from(banInfo.getBanTime()));
                stmt.setTimestamp(7, Timestamp.from(banInfo.getUnbanTime()));
                stmt.setBoolean(8, banInfo.isActive());
                
                stmt.executeUpdate();
                
                ResultSet generatedKeys = stmt.getGeneratedKeys();
                if (generatedKeys.next()) {
                    // This mutates the caller's object on the async thread, so read getId only
                    // after the future completes. If no key comes back, the id is left unchanged.
                    banInfo.setId(generatedKeys.getInt(1));
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save ban!", e);
            }
        });
    }
    
    public CompletableFuture<List<BanInfo>> getActiveBans(UUID playerUuid) {
        return CompletableFuture.supplyAsync(() -> {
            List<BanInfo> bans = new ArrayList<>();
            // A ban matches only while both its flag is set and its unban time is later than now.
            // An expired ban is excluded here, but its is_active stays 1 in the table.
            String query = "SELECT * FROM temp_bans WHERE player_uuid = ? AND is_active = 1 AND unban_time > ?";
            
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setString(1, playerUuid.toString());
                stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    bans.add(mapToBanInfo(rs));
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to get active bans!", e);
            }
            
            // On a query error the list is empty, which callers cannot tell apart from "no bans".
            return bans;
        });
    }
    
    public CompletableFuture<Void> deactivateBan(int banId) {
        return CompletableFuture.runAsync(() -> {
            // An id with no row updates zero rows and reports nothing.
            String query = "UPDATE temp_bans SET is_active = 0 WHERE id = ?";
            
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setInt(1, banId);
                stmt.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to deactivate ban!", e);
            }
        });
    }
    
    // Checks
    public CompletableFuture<Void> saveCheckHistory(CheckInfo checkInfo) {
        return CompletableFuture.runAsync(() -> {
            String query = """
                INSERT INTO check_history
                (player_uuid, player_name, moderator_uuid, moderator_name, check_time, status,
                 check_position_x, check_position_y, check_position_z, check_world)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """;
            
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setString(1, checkInfo.getPlayerUuid().toString());
                stmt.setString(2, checkInfo.getPlayerName());
                stmt.setString(3, checkInfo.getModeratorUuid() != null ? checkInfo.getModeratorUuid().toString() : null);
                stmt.setString(4, checkInfo.getModeratorName());
                stmt.setTimestamp(5, Timestamp.from(checkInfo.getCheckTime()));
                stmt.setString(6, checkInfo.getStatus());
                stmt.setDouble(7, checkInfo.getX());
                stmt.setDouble(8, checkInfo.getY());
                stmt.setDouble(9, checkInfo.getZ());
                stmt.setString(10, checkInfo.getWorld());
                
                stmt.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save check history!", e);
            }
        });
    }
    
    public CompletableFuture<List<CheckInfo>> getPlayerChecks(String playerName) {
        return CompletableFuture.supplyAsync(() -> {
            List<CheckInfo> checks = new ArrayList<>();
            // The lookup is by name, not UUID, so rows stored under a player's earlier name are
            // not returned. Results come newest first, capped at ten.
            String query = "SELECT * FROM check_history WHERE player_name = ? ORDER BY check_time DESC LIMIT 10";
            
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setString(1, playerName);
                
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    checks.add(mapToCheckInfo(rs));
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to get player checks!", e);
            }
            
            return checks;
        });
    }
    
    /**
     * Columns are read by name from SELECT *, so renaming a column here or in createTables breaks
     * the mapping.
     */
    private BanInfo mapToBanInfo(ResultSet rs) throws SQLException {
        BanInfo banInfo = new BanInfo(
                UUID.fromString(rs.getString("player_uuid")),
                rs.getString("player_name"),
                rs.getString("moderator_uuid") != null ? UUID.fromString(rs.getString("moderator_uuid")) : null,
                rs.getString("moderator_name"),
                rs.getString("reason"),
                rs.getTimestamp("ban_time").toInstant(),
                rs.getTimestamp("unban_time").toInstant(),
                rs.getBoolean("is_active")
        );
        // The id is not part of the constructor, so it is set afterwards for deactivateBan to use.
        banInfo.setId(rs.getInt("id"));
        return banInfo;
    }
    
    private CheckInfo mapToCheckInfo(ResultSet rs) throws SQLException {
        return new CheckInfo(
                UUID.fromString(rs.getString("player_uuid")),
                rs.getString("player_name"),
                rs.getString("moderator_uuid") != null ? UUID.fromString(rs.getString("moderator_uuid")) : null,
                rs.getString("moderator_name"),
                rs.getTimestamp("check_time").toInstant(),
                rs.getString("status"),
                rs.getDouble("check_position_x"),
                rs.getDouble("check_position_y"),
                rs.getDouble("check_position_z"),
                rs.getString("check_world")
        );
    }
    
    /**
     * The same live connection, shared with the async tasks above; callers use it but must not
     * close it.
     */
    public Connection getConnection() {
        return connection;
    }
    
    public void close() {
        try {
            // The null check covers a failed setup, and the isClosed check makes repeated calls
            // harmless.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to close database connection!", e);
        }
    }
}
