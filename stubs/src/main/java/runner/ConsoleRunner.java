// Console runner of the server stand-in: loads every jar in ./plugins like a server, then reads
// lines from standard input and plays them as players and the console would (see the README).
package runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class ConsoleRunner {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
            }
            // Background database work finishes before the next line, so output stays in order.
            server.settle();
        }
        server.shutdown();
    }

    private static void run(Server server, String line) {
        int colon = line.indexOf(": /");
        if (line.isBlank() || line.startsWith("#")) {
            return;
        } else if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return;
        } else if (colon > 0) {
            server.dispatchCommand(player(server, line.substring(0, colon)), line.substring(colon + 3));
            return;
        }
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 ? w[2] : "127.0.0.1");
            case "quit" -> player(server, w[1]).quit();
            case "op" -> player(server, w[1]).setOp(true);
            case "perm" -> player(server, w[1]).permissions.add(w[2]);
            case "move" -> player(server, w[1]).move(num(w[2]), num(w[3]), num(w[4]));
            case "tp" -> {
                Player player = player(server, w[1]);
                player.teleportAsync(new Location(player.getWorld(), num(w[2]), num(w[3]), num(w[4])));
            }
            case "die" -> player(server, w[1]).die();
            case "respawn" -> player(server, w[1]).respawn();
            case "give" -> player(server, w[1]).getInventory().setItem(Integer.parseInt(w[2]), item(w));
            case "ender" -> player(server, w[1]).getEnderChest().setItem(Integer.parseInt(w[2]), item(w));
            case "click" -> player(server, w[1]).click(Integer.parseInt(w[2]));
            case "close" -> player(server, w[1]).closeInventory();
            case "tab" -> {
                CommandSender sender = w[1].equals("console") ? server.getConsoleSender() : player(server, w[1]);
                // The raw rest of the line: a trailing space asks for the next word.
                String rest = line.split(" +", 3)[2];
                System.out.println("[tab] " + String.join(" ", server.tabComplete(sender, rest)));
            }
            case "tick" -> server.tick(Integer.parseInt(w[1]));
            case "show" -> show(player(server, w[1]));
            case "stop" -> server.shutdown();
            default -> System.out.println("[error] unknown line: " + line);
        }
    }

    private static Player player(Server server, String name) {
        return (Player) server.getOfflinePlayer(name);
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private static ItemStack item(String[] w) {
        return new ItemStack(Material.valueOf(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : 1);
    }

    private static String slots(Inventory inventory, int from, int to) {
        List<String> items = new ArrayList<>();
        for (int slot = from; slot < to; slot++) {
            if (inventory.getItem(slot) != null) {
                items.add(slot + ":" + inventory.getItem(slot));
            }
        }
        return items.isEmpty() ? "-" : String.join(" ", items);
    }

    private static void show(Player p) {
        String who = p.getName() + " show";
        PlayerInventory inventory = p.getInventory();
        Server.print(who, "online " + p.isOnline() + ", banned " + p.isBanned() + ", op " + p.isOp());
        if (p.getAddress() == null) {
            return;
        }
        Server.print(who, "location " + p.getLocation() + ", game mode " + p.getGameMode()
            + ", allow flight " + p.getAllowFlight() + ", flying " + p.isFlying());
        p.bossBars.forEach(bar -> Server.print(who, "boss bar " + Server.plain(bar.name()) + " (" + bar.progress() + ")"));
        Server.print(who, "action bar " + p.actionBar);
        Server.print(who, "inventory " + slots(inventory, 0, 36));
        Server.print(who, "armour " + slots(inventory, 36, 40) + ", off hand " + slots(inventory, 40, 41));
        Server.print(who, "ender chest " + slots(p.getEnderChest(), 0, 27));
        if (p.getOpenInventory() != null) {
            Server.print(who, "window " + p.getOpenInventory().getTitle());
            Server.print(who, "window items " + slots(p.getOpenInventory().getTopInventory(), 0,
                p.getOpenInventory().getTopInventory().getSize()));
        }
        if (p.cursor != null) {
            Server.print(who, "cursor " + p.cursor);
        }
    }
}
