// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
