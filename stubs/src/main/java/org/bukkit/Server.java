// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: the server itself. It loads plug-ins from
// plugin.yml, keeps the players, the ban list and the world, dispatches commands and runs ticks.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final BanList banList = new BanList();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private boolean stopped;

    static {
        // CompletableFuture uses the common pool, which settle() waits on, only at a parallelism
        // of 2 or more; below that it starts a thread for each task.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism",
            String.valueOf(Math.max(2, Runtime.getRuntime().availableProcessors() - 1)));
    }

    /** A server whose plugins/ folder lies in the given folder; it becomes the one Bukkit serves. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Loads every jar in plugins/ as a plug-in. */
    public void loadPlugins() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            load(loader, loader.findResource("plugin.yml"));
        }
    }

    /** Reads plugin.yml, creates the main class, declares its commands and enables it. */
    public JavaPlugin load(ClassLoader loader, URL descriptor) throws Exception {
        Map<String, Object> description;
        try (InputStream in = descriptor.openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
            .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new LinkedHashMap<>();
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((command, values) -> own.put(command.toString().toLowerCase(), new PluginCommand(
                command.toString(), plugin, values instanceof Map<?, ?> v ? (String) v.get("usage") : null)));
        }
        commands.putAll(own);
        plugin.init(name, new File(folder, "plugins/" + name), own);
        plugins.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + name, e);
            pluginManager.disablePlugin(plugin);
        }
        return plugin;
    }

    /** A player logs in from the given address; returns the player, online unless refused. */
    public Player join(String name, String ip) {
        Player player = (Player) getOfflinePlayer(name);
        player.join(ip);
        return player;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))
                    && command.getUsage() != null) {
                sender.sendMessage(command.getUsage().replace("<command>", words[0]));
            }
        } catch (Throwable e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            command.getPlugin().getLogger().log(Level.SEVERE, "Unhandled exception executing " + commandLine, e);
        }
        return true;
    }

    /** The completions for a typed command line; the last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getTabCompleter() == null) {
            return new ArrayList<>();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0],
            Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs the given number of ticks, 20 a second of game time. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks && !stopped; i++) {
            scheduler.tick();
        }
    }

    /** Waits until the plug-ins' background work on the common pool has finished. */
    public void settle() {
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
    }

    /** Disables every plug-in, then kicks every player. */
    public void shutdown() {
        if (stopped) {
            return;
        }
        stopped = true;
        settle();
        for (JavaPlugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
        for (Player player : getOnlinePlayers()) {
            player.kickPlayer("Server closed");
        }
    }

    public boolean isStopped() { return stopped; }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public synchronized Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** Every name ever asked for is kept, so its state lasts between logins. */
    public synchronized OfflinePlayer getOfflinePlayer(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new Player(name));
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public int broadcast(Component message) {
        Collection<Player> online = getOnlinePlayers();
        online.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size() + 1;
    }

    public BanList getBanList(BanList.Type type) { return banList; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(size, title);
    }

    /** Prints text under a receiver, a line each, as plain text without colour codes. */
    public static synchronized void print(String receiver, String text) {
        for (String line : strip(text).split("\n")) {
            System.out.println("[" + receiver + "] " + line);
        }
    }

    /** Text without the section-sign colour codes that a client would render. */
    public static String strip(String text) {
        return text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }

    public static String plain(Component component) {
        return strip(PlainTextComponentSerializer.plainText().serialize(component));
    }
}
