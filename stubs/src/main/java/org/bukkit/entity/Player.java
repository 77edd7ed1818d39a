// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a player with an offline-mode UUID, who
// logs in, moves, is teleported, dies, respawns, opens and clicks windows, and leaves or is kicked.
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory(27, "Ender Chest");
    private InetSocketAddress address;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op, allowFlight, flying, online, leaving;
    private InventoryView openView;
    /** Permissions granted one by one. */
    public final Set<String> permissions = ConcurrentHashMap.newKeySet();
    /** Every chat message received, as plain text. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** The boss bars shown to this player. */
    public final Set<BossBar> bossBars = ConcurrentHashMap.newKeySet();
    /** The last action bar text, the last kick or refusal text, and the item on the cursor. */
    public String actionBar, disconnectMessage;
    public ItemStack cursor;

    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static <T extends Event> T call(T event) {
        return Bukkit.getPluginManager().callEvent(event);
    }

    /** Logs in: a banned name starts refused, listeners may refuse too; else the player joins. */
    public boolean join(String ip) {
        if (online) {
            return true;
        }
        try {
            address = new InetSocketAddress(InetAddress.getByName(ip), 25565);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
        if (location == null) {
            location = Bukkit.getWorld("world").getSpawnLocation();
        }
        PlayerLoginEvent login = new PlayerLoginEvent(this);
        String banReason = Bukkit.getServer().getBanList(BanList.Type.NAME).getReason(name);
        if (banReason != null) {
            login.disallow(PlayerLoginEvent.Result.KICK_BANNED, banReason);
        }
        call(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            disconnectMessage = login.getKickMessage();
            Server.print(name + " refused", disconnectMessage);
            return false;
        }
        online = true;
        call(new PlayerJoinEvent(this));
        return true;
    }

    /** Leaves the server; the player is still online while the quit event runs. */
    public void quit() {
        if (!online || leaving) {
            return;
        }
        leaving = true;
        call(new PlayerQuitEvent(this));
        openView = null;
        online = false;
        leaving = false;
    }

    /** Does nothing for a player who is already leaving. */
    public void kickPlayer(String message) {
        if (online && !leaving) {
            disconnectMessage = message;
            Server.print(name + " kicked", message);
            quit();
        }
    }

    public void kick(Component message) {
        kickPlayer(Server.plain(message));
    }

    /** Adds the name to the server's ban list until the given end and kicks the player. */
    public void banPlayer(String reason, Date expires) {
        Bukkit.getServer().getBanList(BanList.Type.NAME).addBan(name, reason, expires);
        kickPlayer(reason);
    }

    /** Walks to a point; stays put if the move is cancelled. */
    public void move(double x, double y, double z) {
        PlayerMoveEvent event = call(new PlayerMoveEvent(this, getLocation(), new Location(getWorld(), x, y, z)));
        if (!event.isCancelled()) {
            location = event.getTo().clone();
        }
    }

    public CompletableFuture<Boolean> teleportAsync(Location to) {
        PlayerTeleportEvent event = call(new PlayerTeleportEvent(this, getLocation(), to.clone()));
        if (!event.isCancelled()) {
            location = event.getTo().clone();
        }
        return CompletableFuture.completedFuture(!event.isCancelled());
    }

    public void die() {
        call(new PlayerDeathEvent(this));
    }

    /** Respawns at the world's spawn or wherever a listener sets. */
    public void respawn() {
        location = call(new PlayerRespawnEvent(this, getWorld().getSpawnLocation())).getRespawnLocation().clone();
    }

    /** Opening a window closes the one open first. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, inventory, this);
        return openView;
    }

    public void closeInventory() {
        InventoryView view = openView;
        if (view != null) {
            openView = null;
            call(new InventoryCloseEvent(view));
        }
    }

    /** Clicks a raw slot of the open window: the top window first, then this player's inventory.
     *  Unless cancelled, the item in the slot and the one on the cursor change places. */
    public void click(int rawSlot) {
        InventoryView view = openView;
        if (view == null) {
            return;
        }
        int topSize = view.getTopInventory().getSize();
        Inventory clicked = rawSlot < topSize ? view.getTopInventory() : view.getBottomInventory();
        int slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
        if (!call(new InventoryClickEvent(view, clicked, slot)).isCancelled()) {
            ItemStack held = cursor;
            cursor = clicked.getItem(slot);
            clicked.setItem(slot, held);
        }
    }

    /** The stand-in has no client to resend the inventory to. */
    public void updateInventory() {
    }

    @Override
    public void sendMessage(String message) {
        messages.add(Server.strip(message));
        Server.print(name, message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(Server.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        actionBar = Server.plain(message);
    }

    @Override
    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public boolean isBanned() {
        return Bukkit.getServer().getBanList(BanList.Type.NAME).isBanned(name);
    }

    @Override
    public String getName() { return name; }
    @Override
    public UUID getUniqueId() { return uuid; }
    @Override
    public boolean isOnline() { return online; }
    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public InetSocketAddress getAddress() { return address; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public InventoryView getOpenInventory() { return openView; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean getAllowFlight() { return allowFlight; }
    public boolean isFlying() { return flying; }
    public double getHealth() { return 20.0; }
    public int getLevel() { return 0; }
    public int getFoodLevel() { return 20; }

    /** Taking flight away also lands the player. */
    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
        flying &= allowFlight;
    }

    public void setFlying(boolean flying) {
        this.flying = flying && allowFlight;
    }
}
