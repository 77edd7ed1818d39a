// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
