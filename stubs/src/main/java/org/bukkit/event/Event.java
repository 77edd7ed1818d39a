// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: something that happens on the server.
package org.bukkit.event;

public abstract class Event {
}
