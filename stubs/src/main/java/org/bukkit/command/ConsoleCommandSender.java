// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: the server console, which may do everything.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    /** Every message received, as plain text. */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(Server.strip(message));
        Server.print("console", message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(Server.plain(message));
    }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String name) { return true; }

    @Override
    public boolean isOp() { return true; }
}
