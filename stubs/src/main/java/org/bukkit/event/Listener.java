// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
