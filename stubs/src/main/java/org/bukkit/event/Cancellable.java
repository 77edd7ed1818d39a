// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
