// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a player known by name, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean isBanned();
}
