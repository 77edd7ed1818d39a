/*
 * Keeps freeze state in three concurrent maps: target to freezing moderator, target to the anchor
 * location where it was frozen, and moderator to the last target they froze. freezePlayer toggles
 * the state. Event handlers then enforce it: horizontal block moves are cancelled and snapped back
 * to the anchor, other teleports are refused, and a quit while frozen is announced to staff. If
 * the CheckManager also reports a check in progress, the quit leads to a temp ban. For each
 * freeze, a repeating task shows an action-bar warning until the target's entry leaves the map.
 */
package com.teldetro.staff.managers;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class FreezeManager implements Listener {
    private final TeldetroStaff plugin;
    /**
     * The value is the moderator's Player object, so it may refer to someone who has since gone
     * offline.
     */
    private final Map<UUID, Player> frozenPlayers;
    private final Map<UUID, Location> frozenLocations;
    /**
     * One target per moderator: freezing a second player overwrites this link while the first
     * player stays frozen.
     */
    private final Map<UUID, UUID> moderatorToFrozen;
    
    public FreezeManager(TeldetroStaff plugin) {
        this.plugin = plugin;
        this.frozenPlayers = new ConcurrentHashMap<>();
        this.frozenLocations = new ConcurrentHashMap<>();
        this.moderatorToFrozen = new ConcurrentHashMap<>();
    }
    
    // Freezing and unfreezing players
    public void freezePlayer(Player target, Player moderator) {
        UUID targetUuid = target.getUniqueId();
        
        // Toggle: calling this on a player who is already frozen unfreezes them, whichever
        // moderator froze them.
        if (frozenPlayers.containsKey(targetUuid)) {
            unfreezePlayer(target);
            MessageUtils.sendMessage(moderator, "&aРазморожен &e" + target.getName());
            MessageUtils.sendMessage(target, "&aВас разморозили!");
        } else {
            frozenPlayers.put(targetUuid, moderator);
            moderatorToFrozen.put(moderator.getUniqueId(), targetUuid);
            // The copy is the anchor that onPlayerMove teleports back to and that onPlayerTeleport
            // compares against.
            frozenLocations.put(targetUuid, target.getLocation().clone());
            
            MessageUtils.sendMessage(moderator, "&aЗаморожен &e" + target.getName());
            MessageUtils.sendMessage(target, "&cВас заморозил &e" + moderator.getName());
            MessageUtils.sendMessage(target, "&cНе двигайтесь и не выходите с сервера!");
            
            // Keep showing the freeze warning in the action bar
            sendFreezeActionBar(target);
        }
    }
    
    public void unfreezePlayer(Player target) {
        UUID targetUuid = target.getUniqueId();
        
        Player moderator = frozenPlayers.get(targetUuid);
        if (moderator != null) {
            // Only an entry that points at this target; the moderator may have frozen another since.
            moderatorToFrozen.remove(moderator.getUniqueId(), targetUuid);
        }
        
        // For a player who is not frozen, these removals do nothing and only the empty action bar
        // is sent.
        frozenPlayers.remove(targetUuid);
        frozenLocations.remove(targetUuid);
        
        // Clearing actionbar
        target.sendActionBar(MessageUtils.colorizeComponent(""));
    }
    
    public Player getFrozenBy(Player moderator) {
        UUID frozenUuid = moderatorToFrozen.get(moderator.getUniqueId());
        if (frozenUuid != null) {
            Player frozen = plugin.getServer().getPlayer(frozenUuid);
            // A target is returned only while they are online and still frozen; otherwise the
            // stale link is dropped.
            if (frozen != null && frozenPlayers.containsKey(frozenUuid)) {
                return frozen;
            } else {
                moderatorToFrozen.remove(moderator.getUniqueId());
            }
        }
        return null;
    }
    
    public boolean isFrozen(Player player) {
        return frozenPlayers.containsKey(player.getUniqueId());
    }
    
    private void sendFreezeActionBar(Player player) {
        // A delay of 0 and a period of 20 ticks show the warning at once and then about once per
        // second.
        plugin.getServer().getScheduler().runTaskTimer(plugin, task -> {
            if (!frozenPlayers.containsKey(player.getUniqueId())) {
                task.cancel();
                return;
            }
            
            player.sendActionBar(MessageUtils.colorizeComponent("&c&l⚠ ВАС ЗАМОРОЗИЛИ! Не двигайтесь! ⚠"));
        }, 0L, 20L);
    }
    
    // Listeners
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        // The check is keyed by UUID, so freezing persists only while the entry exists, and a
        // rejoin starts unfrozen.
        if (!frozenPlayers.containsKey(uuid)) return;
        
        Location from = event.getFrom();
        Location to = event.getTo();
        
        // Only a change of block X or Z counts. Jumping, falling and turning the head pass. For
        // example, moving from x 10.2 to 10.9 stays in block 10 and is allowed, while reaching
        // 11.0 is blocked.
        if (to != null && (from.getBlockX() != to.getBlockX() || from.getBlockZ() != to.getBlockZ())) {
            Location frozenLoc = frozenLocations.get(uuid);
            if (frozenLoc != null) {
                event.setCancelled(true);
                // onPlayerTeleport lets this through because its destination equals the stored
                // anchor.
                player.teleportAsync(frozenLoc);
            }
            
            String moveMessage = plugin.getConfig().getString("freeze.move_message",
                    "&cВы заморожены! Пожалуйста, не двигайтесь!");
            // This fires on every blocked move, so the player and moderator may get many messages.
            MessageUtils.sendMessage(player, moveMessage);
            
            Player moderator = frozenPlayers.get(uuid);
            if (moderator != null && moderator.isOnline()) {
                MessageUtils.sendMessage(moderator, 
                    "&c" + player.getName() + " &eпытается двигаться во время заморозки!");
            }
        }
    }
    
    /**
     * The snap-back to the freeze anchor, sent by onPlayerMove, is the one teleport that passes.
     */
    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        if (frozenPlayers.containsKey(player.getUniqueId())
                && !event.getTo().equals(frozenLocations.get(player.getUniqueId()))) {
            event.setCancelled(true);
            MessageUtils.sendMessage(player, "&cВы не можете телепортироваться во время заморозки!");
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        if (frozenPlayers.containsKey(uuid)) {
            Player moderator = frozenPlayers.get(uuid);
            MessageUtils.broadcastToStaff(plugin, 
                "&c" + player.getName() + " &eвышел с сервера во время заморозки модератором &c" + 
                (moderator != null ? moderator.getName() : "Unknown"));
            
            // Temp ban if the frozen player left while under check
            if (plugin.getCheckManager().isUnderCheck(player)) {
                String banDuration = plugin.getConfig().getString("check.ban_duration", "2d");
                String banReason = plugin.getConfig().getString("check.ban_reason", "Не прошёл проверку");
                plugin.getTempBanManager().tempBan(player, moderator, banReason, banDuration);
            }
            
            // The state is cleared only after the broadcast and ban, because both read the
            // moderator from the map.
            frozenPlayers.remove(uuid);
            frozenLocations.remove(uuid);
            if (moderator != null) {
                // This removal is conditional, so the moderator's link to a different, newer
                // target survives.
                moderatorToFrozen.remove(moderator.getUniqueId(), uuid);
            }
        }
    }
    
    // Cleaner
    public void cleanup() {
        // The warning tasks of every player cleared here stop on their next run.
        frozenPlayers.clear();
        frozenLocations.clear();
        moderatorToFrozen.clear();
    }
}
