// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: one who can click inventory windows.
package org.bukkit.entity;

public interface HumanEntity {
}
