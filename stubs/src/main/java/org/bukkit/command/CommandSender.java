// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: whoever can type a command; an Adventure Audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
