// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff.
package org.bukkit.inventory;

public interface InventoryHolder {
}
