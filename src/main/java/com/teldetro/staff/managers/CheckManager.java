/*
 * Runs timed staff "checks" of a player: startCheck moves the target to a check point, freezes
 * them, records a CheckInfo and starts a one-second countdown that shows boss bars to both sides.
 * The check ends through stopCheck, failCheck, forceCompleteCheck or the quit and death listeners,
 * which all route through completeCheck or the same steps to save history, cancel the countdown,
 * clear the per-target maps and unfreeze. The maps share one rule: a target is under check exactly
 * while activeChecks holds its UUID, and the other maps are cleaned alongside it. Per-moderator
 * check points are kept in the check_points table and mirrored in savedCheckPoints.
 */
package com.teldetro.staff.managers;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.models.CheckInfo;
import com.teldetro.staff.utils.MessageUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Implements Listener so the quit, death, respawn and move handlers below can enforce the check;
 * it must be registered with the plugin manager for them to fire.
 */
public class CheckManager implements Listener {
    
    private final TeldetroStaff plugin;
    /**
     * Keyed by target UUID; a key's presence is the test every method uses for "under check".
     */
    private final Map<UUID, CheckInfo> activeChecks;
    /**
     * The repeating countdown task per target, kept so a stop or addTime can cancel it.
     */
    private final Map<UUID, BukkitTask> checkTasks;
    /**
     * Keyed by target; the move handler teleports back here and the respawn handler uses it as the
     * respawn point.
     */
    private final Map<UUID, Location> checkPositions; // позиция проверки для каждого игрока
    /**
     * Keyed by moderator, so a moderator maps to one target; startCheck refuses a second check while
     * the moderator's first one runs.
     */
    private final Map<UUID, UUID> moderatorToChecked; // мапа чтобы быстро найти проверяемого игрока по модератору
    /**
     * Keyed by target UUID, while moderatorBossBars is keyed by moderator UUID, so removeBossBars
     * has to look the moderator up through moderatorToChecked.
     */
    private final Map<UUID, BossBar> playerBossBars; // BossBar для игроков на проверке
    private final Map<UUID, BossBar> moderatorBossBars; // BossBar для модераторов
    /**
     * Keyed by moderator; holds only world and x, y, z, so yaw and pitch are not kept across
     * restarts.
     */
    private final Map<UUID, Location> savedCheckPoints; // Сохранённые точки проверки
    
    public CheckManager(TeldetroStaff plugin) {
        this.plugin = plugin;
        this.activeChecks = new ConcurrentHashMap<>();
        this.checkTasks = new ConcurrentHashMap<>();
        this.checkPositions = new ConcurrentHashMap<>();
        this.moderatorToChecked = new ConcurrentHashMap<>();
        this.playerBossBars = new ConcurrentHashMap<>();
        this.moderatorBossBars = new ConcurrentHashMap<>();
        this.savedCheckPoints = new ConcurrentHashMap<>();
        // Loaded once at construction, so a point whose world is not yet loaded at that moment is
        // skipped and stays absent until it is saved again.
        loadSavedCheckPoints();
    }
    
    private void loadSavedCheckPoints() {
        String query = "SELECT moderator_uuid, world, x, y, z FROM check_points";
        
        try (PreparedStatement stmt = plugin.getDataManager().getConnection().prepareStatement(query);
             ResultSet rs = stmt.executeQuery()) {
            
            while (rs.next()) {
                // Only SQLException is caught, so a row whose moderator_uuid is not a valid UUID
                // string throws out of the constructor.
                UUID moderatorUuid = UUID.fromString(rs.getString("moderator_uuid"));
                World world = Bukkit.getWorld(rs.getString("world"));
                
                // Rows for an unknown or unloaded world are silently dropped from the cache but
                // stay in the table.
                if (world != null) {
                    Location loc = new Location(world, 
                        rs.getDouble("x"), 
                        rs.getDouble("y"), 
                        rs.getDouble("z"));
                    
                    savedCheckPoints.put(moderatorUuid, loc);
                }
            }
            
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to load check points: " + e.getMessage());
        }
    }
    
    private void saveCheckPoint(UUID moderatorUuid, Location location) {
        // INSERT OR REPLACE overwrites a clashing row instead of adding one when moderator_uuid is
        // a unique key of the table.
        String query = "INSERT OR REPLACE INTO check_points " +
                      "(moderator_uuid, world, x, y, z) " +
                      "VALUES (?, ?, ?, ?, ?)";
        
        try (PreparedStatement stmt = plugin.getDataManager().getConnection().prepareStatement(query)) {
            stmt.setString(1, moderatorUuid.toString());
            stmt.setString(2, location.getWorld().getName());
            stmt.setDouble(3, location.getX());
            stmt.setDouble(4, location.getY());
            stmt.setDouble(5, location.getZ());
            stmt.executeUpdate();
            
            // The cache is updated only after the write succeeds, so on a SQL error memory and
            // table stay in step; the clone keeps later changes to the caller's Location from
            // moving the stored point.
            savedCheckPoints.put(moderatorUuid, location.clone());
            
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to save check point: " + e.getMessage());
        }
    }
    
    private void removeCheckPoint(UUID moderatorUuid) {
        String query = "DELETE FROM check_points WHERE moderator_uuid = ?";
        
        try (PreparedStatement stmt = plugin.getDataManager().getConnection().prepareStatement(query)) {
            stmt.setString(1, moderatorUuid.toString());
            stmt.executeUpdate();
            
            // As with saving, the cached point is dropped only after the DELETE succeeds, so a
            // failed delete leaves the point in use.
            savedCheckPoints.remove(moderatorUuid);
            
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to remove check point: " + e.getMessage());
        }
    }
    
    /**
     * Checks run in order: target already under check, self-check, then moderator busy; any
     * failure sends a message and returns before any state is changed.
     */
    public void startCheck(Player moderator, Player target, int durationSeconds) {
        UUID targetUuid = target.getUniqueId();
        UUID moderatorUuid = moderator.getUniqueId();
        
        if (activeChecks.containsKey(targetUuid)) {
            MessageUtils.sendMessage(moderator, "&cЭтот игрок уже на проверке!");
            return;
        }
        
        if (target.equals(moderator)) {
            MessageUtils.sendMessage(moderator, "&cВы не можете начать проверку самого себя!");
            return;
        }
        
        // /check stop, tempban and addtime reach only the one target kept for the moderator.
        Player checked = getCheckedBy(moderator);
        if (checked != null) {
            MessageUtils.sendMessage(moderator, "&cВы уже проверяете игрока &e" + checked.getName() + "&c!");
            return;
        }
        
        Location checkPos;
        
        if (savedCheckPoints.containsKey(moderatorUuid)) {
            // Cloned so the teleport and later handlers never share or mutate the cached saved
            // point.
            checkPos = savedCheckPoints.get(moderatorUuid).clone();
            MessageUtils.sendMessage(moderator, "&aИспользуется сохранённая точка проверки");
        } else {
            checkPos = target.getLocation().clone();
        }
        
        // Stored before the asynchronous teleport finishes, so the move handler already pins the
        // target to this point while the teleport is in flight.
        checkPositions.put(targetUuid, checkPos);
        
        // Телепортируем и замораживаем
        target.teleportAsync(checkPos).thenRun(() -> {
            // Freezing waits for the teleport to complete, so the target is frozen at the check
            // point rather than where they stood.
            plugin.getFreezeManager().freezePlayer(target, moderator);
        });
        
        CheckInfo checkInfo = new CheckInfo(
            targetUuid,
            target.getName(),
            moderatorUuid,
            moderator.getName(),
            Instant.now(),
            "ACTIVE",
            checkPos.getX(),
            checkPos.getY(),
            checkPos.getZ(),
            checkPos.getWorld().getName()
        );
        // The check counts as active from here on, even though the teleport and freeze may still
        // be pending.
        activeChecks.put(targetUuid, checkInfo);
        moderatorToChecked.put(moderatorUuid, targetUuid);
        createBossBars(moderator, target, durationSeconds);
        
        // A one-element array because the anonymous runnable can only capture effectively final
        // locals but must decrement the counter.
        int[] timeLeft = {durationSeconds};
        
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // Trace with durationSeconds 60: runs show 60, 59, ..., 1, and the 61st run sees 0
                // and fails the check; durationSeconds 0 or less fails on the very first run, so
                // updateBossBars never divides by zero.
                if (timeLeft[0] <= 0) {
                    // Время вышло - автоматический бан
                    // failCheck comes before the ban: it records FAILED and closes the check, so
                    // the ban's kick does not also trigger the "left during the check" bans.
                    failCheck(target, "Время вышло");
                    plugin.getTempBanManager().tempBan(target, null, "Закончилось время", "2d");
                    // failCheck has usually cancelled this task already through completeCheck;
                    // cancelling again is harmless.
                    cancel();
                    return;
                }
                
                // Guards against a tick that lands after the check was closed by another path but
                // before the task was cancelled.
                if (activeChecks.containsKey(targetUuid)) {
                    updateBossBars(targetUuid, moderatorUuid, timeLeft[0], durationSeconds);
                }
                
                timeLeft[0]--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
        
        checkTasks.put(targetUuid, task);
        
        MessageUtils.sendMessage(moderator, "&aНачата проверка игрока &e" + target.getName());
        MessageUtils.sendMessage(moderator, "&7Время: &f" + durationSeconds + " секунд");
        
        MessageUtils.sendMessage(target, "&cВы на проверке! Не двигайтесь и не выходите с сервера!");
        MessageUtils.sendMessage(target, "&eС вами свяжется администратор.");
        
        MessageUtils.broadcastToStaff(plugin, "&e" + target.getName() + " &6на проверке у &e" + moderator.getName());
    }
    
    // Создать BossBar для игрока и модератора
    private void createBossBars(Player moderator, Player target, int durationSeconds) {
        Component playerTitle = MessageUtils.colorizeComponent(
            "&c&lПРОВЕРКА &7| &fОсталось времени: &e" + durationSeconds + " &7сек"
        );
        
        // Both bars start full at progress 1.0 and are shrunk by updateBossBars each second.
        BossBar playerBar = BossBar.bossBar(playerTitle, 1.0f, BossBar.Color.RED, BossBar.Overlay.PROGRESS);
        playerBar.addViewer(target);
        playerBossBars.put(target.getUniqueId(), playerBar);
        
        Component moderatorTitle = MessageUtils.colorizeComponent(
            "&6&lПРОВЕРКА &e" + target.getName() + " &7| &fОсталось: &e" + durationSeconds + " &7сек"
        );
        
        BossBar moderatorBar = BossBar.bossBar(moderatorTitle, 1.0f, BossBar.Color.YELLOW, BossBar.Overlay.PROGRESS);
        moderatorBar.addViewer(moderator);
        moderatorBossBars.put(moderator.getUniqueId(), moderatorBar);
    }
    
    private void updateBossBars(UUID targetUuid, UUID moderatorUuid, int timeLeft, int totalTime) {
        // Remaining over total in 0..1, e.g. 30 of 60 seconds gives 0.5; totalTime is positive
        // whenever this is reached, as the countdown fails at zero before calling here.
        float progress = (float) timeLeft / totalTime;
        
        BossBar playerBar = playerBossBars.get(targetUuid);

        if (playerBar != null && activeChecks.containsKey(targetUuid)) {
            Component playerTitle = MessageUtils.colorizeComponent(
                "&c&lПРОВЕРКА &7| &fОсталось времени: &e" + timeLeft + " &7сек"
            );
            playerBar.name(playerTitle);
            playerBar.progress(progress);
        }
        
        BossBar moderatorBar = moderatorBossBars.get(moderatorUuid);

        if (moderatorBar != null && activeChecks.containsKey(targetUuid)) {
            // The target is looked up again because only the UUID is passed in; an offline target
            // shows as "Unknown".
            Player target = Bukkit.getPlayer(targetUuid);
            String targetName = target != null ? target.getName() : "Unknown";
            
            Component moderatorTitle = MessageUtils.colorizeComponent(
                "&6&lПРОВЕРКА &e" + targetName + " &7| &fОсталось: &e" + timeLeft + " &7сек"
            );
            moderatorBar.name(moderatorTitle);
            moderatorBar.progress(progress);
        }
    }
    
    // Удалить BossBar
    private void removeBossBars(UUID targetUuid) {
        // remove() both drops the bar from the map and hands it back, so the viewer can be
        // detached only if the bar existed.
        BossBar playerBar = playerBossBars.remove(targetUuid);

        if (playerBar != null) {
            Player target = Bukkit.getPlayer(targetUuid);

            if (target != null) playerBar.removeViewer(target);
        }
        
        // Мапа хранит модератора как ключ, ищем его по проверяемому игроку
        UUID moderatorUuid = null;

        // Linear scan over all moderators; it relies on moderatorToChecked still holding the
        // target, so callers must run this before completeCheck removes that entry.
        for (Map.Entry<UUID, UUID> entry : moderatorToChecked.entrySet()) {
            if (entry.getValue().equals(targetUuid)) {
                moderatorUuid = entry.getKey();
                break;
            }
        }

        if (moderatorUuid != null) {
            BossBar moderatorBar = moderatorBossBars.remove(moderatorUuid);

            if (moderatorBar != null) {
                Player moderator = Bukkit.getPlayer(moderatorUuid);
                if (moderator != null) moderatorBar.removeViewer(moderator);
            }
        }
    }
    
    /**
     * Does not check that this moderator owns the check; any moderator with the target in hand can
     * close it.
     */
    public void stopCheck(Player moderator, Player target, boolean passed) {
        UUID targetUuid = target.getUniqueId();

        if (!activeChecks.containsKey(targetUuid)) {
            MessageUtils.sendMessage(moderator, "&cЭтот игрок не на проверке!");
            return;
        }
        
        // Must come before completeCheck, which clears the moderator mapping that removeBossBars
        // needs to find the moderator's bar.
        removeBossBars(targetUuid);
        
        if (passed) {
            completeCheck(target, "PASSED");
            MessageUtils.sendMessage(moderator, "&aПроверка игрока &e" + target.getName() + " &aпройдена!");
            MessageUtils.sendMessage(target, "&aПроверка успешно пройдена!");
            MessageUtils.broadcastToStaff(plugin, "&a" + target.getName() + " &6прошёл проверку");
        } else {
            completeCheck(target, "FAILED_BY_MODERATOR");
            MessageUtils.sendMessage(moderator, "&cПроверка игрока &e" + target.getName() + " &cпровалена!");
            MessageUtils.sendMessage(target, "&cВы не прошли проверку!");
            MessageUtils.broadcastToStaff(plugin, "&c" + target.getName() + " &6не прошёл проверку по решению модератора &c" + moderator.getName());
        }
    }
    
    /**
     * Silent no-op when the target is not under check, so a late timer tick or a second caller
     * does not record a duplicate failure.
     */
    public void failCheck(Player target, String reason) {
        UUID targetUuid = target.getUniqueId();

        if (!activeChecks.containsKey(targetUuid)) return;
        
        removeBossBars(targetUuid);
        
        completeCheck(target, "FAILED");
        
        MessageUtils.broadcastToStaff(plugin, "&c" + target.getName() + " &6не прошёл проверку! Причина: &e" + reason);
    }
    
    /**
     * Replaces the running countdown with a new one starting at minutes × 60 seconds, e.g. 5
     * minutes gives 300; the seconds left on the old countdown are not carried over, and the bars'
     * total becomes the new duration.
     */
    public void addTime(Player moderator, Player target, int minutes) {
        UUID targetUuid = target.getUniqueId();
        UUID moderatorUuid = moderator.getUniqueId();
        
        if (!activeChecks.containsKey(targetUuid)) {
            MessageUtils.sendMessage(moderator, "&cЭтот игрок не на проверке!");
            return;
        }
        
        BukkitTask currentTask = checkTasks.get(targetUuid);
        
        // The old task is cancelled first, since two live timers would both decrement and both
        // fail the check.
        if (currentTask != null) currentTask.cancel();
        
        int newDurationSeconds = minutes * 60;
        int[] timeLeft = {newDurationSeconds};
        
        BukkitTask newTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (timeLeft[0] <= 0) {
                    failCheck(target, "Время вышло");
                    plugin.getTempBanManager().tempBan(target, null, "Закончилось время", "2d");
                    cancel();
                    return;
                }
                
                // moderatorUuid here is the caller of addTime, so the bar updated is that
                // moderator's, which may differ from the one who started the check.
                if (activeChecks.containsKey(targetUuid)) {
                    updateBossBars(targetUuid, moderatorUuid, timeLeft[0], newDurationSeconds);
                }
                timeLeft[0]--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
        
        checkTasks.put(targetUuid, newTask);
        
        MessageUtils.sendMessage(moderator, "&aДобавлено &e" + minutes + " &aминут к проверке &e" + target.getName());
        MessageUtils.sendMessage(target, "&eВремя проверки увеличено на &a" + minutes + " &eминут");
    }
    
    /**
     * The point is taken in the moderator's current world, not the target's; the database write
     * happens on the calling thread.
     */
    public void setCheckPosition(Player moderator, double x, double y, double z) {
        World world = moderator.getWorld();
        Location pos = new Location(world, x, y, z);
        
        saveCheckPoint(moderator.getUniqueId(), pos);
        
        MessageUtils.sendMessage(moderator, "&aСохранена точка проверки: &fX=" + x + " Y=" + y + " Z=" + z);
        MessageUtils.sendMessage(moderator, "&7Теперь все новые проверки будут начинаться с этой точки");
    }
    
    public void resetCheckPosition(Player moderator) {
        removeCheckPoint(moderator.getUniqueId());
        
        MessageUtils.sendMessage(moderator, "&aТочка проверки сброшена!");
        MessageUtils.sendMessage(moderator, "&7Теперь проверки будут начинаться с позиции игрока");
    }
    
    /**
     * Runs asynchronously through the future from getPlayerChecks, so the messages arrive once the
     * lookup completes; which thread runs the callback depends on that future.
     */
    public void getCheckInfo(Player moderator, String playerName) {
        plugin.getDataManager().getPlayerChecks(playerName).thenAccept(checks -> {
            if (checks.isEmpty()) {
                MessageUtils.sendMessage(moderator, "&cИстория проверок для &e" + playerName + " &cне найдена");
                return;
            }
            
            MessageUtils.sendMessage(moderator, "&6=== История проверок &e" + playerName + " &6===");
            
            for (CheckInfo check : checks) {
                // Only "PASSED" shows as passed; every other stored status, such as LEFT or DIED,
                // is shown as failed.
                String status = check.getStatus().equals("PASSED") ? 
                    "&aПРОЙДЕНА" : "&cПРОВАЛЕНА";
                // A history row without a moderator name is shown as the system.
                String moderatorName = check.getModeratorName() != null ? 
                    check.getModeratorName() : "Система";
                
                MessageUtils.sendMessage(moderator, 
                    "&7- &f" + MessageUtils.formatDate(check.getCheckTime()) + " &7| " + 
                    status + " &7| Модератор: &f" + moderatorName);
            }
        });
    }

    /**
     * Returns the target only while it is online and still under this moderator's check. Otherwise
     * the stale entry is dropped and null is returned.
     */
    public Player getCheckedBy(Player moderator) {
        UUID checkedUuid = moderatorToChecked.get(moderator.getUniqueId());
        if (checkedUuid != null) {
            // A target who has gone offline counts as not checked, which also clears the
            // moderator's mapping and frees them to start a new check.
            Player checked = plugin.getServer().getPlayer(checkedUuid);
            if (checked != null && activeChecks.containsKey(checkedUuid)) {
                return checked;
            } else {
                moderatorToChecked.remove(moderator.getUniqueId());
            }
        }
        return null;
    }

    /**
     * Direct map lookup; true from startCheck until any completion path removes the entry.
     */
    public boolean isUnderCheck(Player player) {
        return activeChecks.containsKey(player.getUniqueId());
    }
    
    /**
     * The same teardown as completeCheck but with any status string, and it also removes the boss
     * bars, so outside callers need no separate cleanup.
     */
    public void forceCompleteCheck(Player target, String status) {
        UUID targetUuid = target.getUniqueId();

        if (!activeChecks.containsKey(targetUuid)) return;
        
        CheckInfo checkInfo = activeChecks.get(targetUuid);

        if (checkInfo != null) {
            checkInfo.setStatus(status);
            // History is saved with the final status before the check is removed from
            // activeChecks.
            plugin.getDataManager().saveCheckHistory(checkInfo);
        }
        // Удаляем BossBar
        removeBossBars(targetUuid);
        
        activeChecks.remove(targetUuid);

        BukkitTask task = checkTasks.remove(targetUuid);

        if (task != null) {
            task.cancel();
        }
        
        checkPositions.remove(targetUuid);
        // Removes one moderator entry whose value is this target; startCheck allows at most one
        // active check per target, so at most one such entry exists.
        moderatorToChecked.values().remove(targetUuid);
        
        plugin.getFreezeManager().unfreezePlayer(target);
    }
    
    /**
     * Shared teardown used by every end path except forceCompleteCheck; it leaves the boss bars
     * alone, so callers remove them first.
     */
    private void completeCheck(Player target, String status) {
        UUID targetUuid = target.getUniqueId();
        
        CheckInfo checkInfo = activeChecks.get(targetUuid);

        if (checkInfo != null) {
            checkInfo.setStatus(status);
            plugin.getDataManager().saveCheckHistory(checkInfo);
        }
        
        activeChecks.remove(targetUuid);

        BukkitTask task = checkTasks.remove(targetUuid);

        if (task != null) {
            // Cancelling here also stops the countdown when completeCheck is reached from inside
            // that task's own run.
            task.cancel();
        }
        
        checkPositions.remove(targetUuid);
        moderatorToChecked.values().remove(targetUuid);
        
        plugin.getFreezeManager().unfreezePlayer(target);
    }
    
    /**
     * MONITOR priority runs after other plugins have handled the quit, so those handlers still see
     * the player as under check.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        if (activeChecks.containsKey(uuid)) {
            // The ban is issued while the check is still active; a kick from the countdown's ban
            // does not reach here because failCheck has already removed the check.
            plugin.getTempBanManager().tempBan(player, null, "Лив с проверки", "3d");
            removeBossBars(uuid);
            // Завершаем проверку
            completeCheck(player, "LEFT");
            MessageUtils.broadcastToStaff(plugin, "&c" + player.getName() + " &eслив с проверки! &cВыдан бан на 3 дня.");
        }
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID uuid = player.getUniqueId();
        
        if (activeChecks.containsKey(uuid)) {
            removeBossBars(uuid);
            // Завершаем проверку при смерти
            completeCheck(player, "DIED");
            
            MessageUtils.broadcastToStaff(plugin, "&c" + player.getName() + " &eумер во время проверки! Проверка сброшена.");
        }
    }
    
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        // Only redirects while a check position is still stored; the death handler's completeCheck
        // clears it, so a death that ended the check respawns normally.
        if (checkPositions.containsKey(uuid)) {
            Location checkPos = checkPositions.get(uuid);
            
            if (checkPos != null) event.setRespawnLocation(checkPos);
        }
    }
    
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        // Cheap map check first, since this handler fires for every movement of every player.
        if (!activeChecks.containsKey(uuid)) return;

        Location checkPos = checkPositions.get(uuid);
        
        if (checkPos != null) {
            Location from = event.getFrom();
            Location to = event.getTo();
            
            // Only a change of block X or Z counts, so turning the head, jumping or falling within
            // the same column is allowed.
            if (to != null && (from.getBlockX() != to.getBlockX() || from.getBlockZ() != to.getBlockZ())) {
                event.setCancelled(true);
                // The teleport is asynchronous and is added to the cancel, pulling the player back
                // to the check point if they drifted from it.
                player.teleportAsync(checkPos);

                MessageUtils.sendMessage(player, "&cВы на проверке! Оставайтесь на месте!");
            }
        }
    }
    
    /**
     * Intended for shutdown: it stops the timers and hides the bars but neither saves history nor
     * unfreezes, and savedCheckPoints is kept since it mirrors the table.
     */
    public void cleanup() {
        for (BukkitTask task : checkTasks.values()) {
            task.cancel();
        }
        
        // Удаляем все BossBar
        for (Map.Entry<UUID, BossBar> entry : playerBossBars.entrySet()) {
            BossBar bar = entry.getValue();

            Player player = Bukkit.getPlayer(entry.getKey());

            // Offline players are skipped, since removeViewer needs the player as the audience.
            if (player != null) {
                bar.removeViewer(player);
            }
        }
        
        for (Map.Entry<UUID, BossBar> entry : moderatorBossBars.entrySet()) {
            BossBar bar = entry.getValue();
            Player moderator = Bukkit.getPlayer(entry.getKey());

            if (moderator != null) {
                bar.removeViewer(moderator);
            }
        }
        
        // Maps are cleared only after the loops above, which need the bar entries to find their
        // viewers.
        activeChecks.clear();
        checkTasks.clear();
        checkPositions.clear();
        moderatorToChecked.clear();
        playerBossBars.clear();
        moderatorBossBars.clear();
    }
}
