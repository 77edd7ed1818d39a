// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
