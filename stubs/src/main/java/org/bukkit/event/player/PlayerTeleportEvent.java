// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a teleport; only handlers of this very class
// receive it, as on the real server.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    public PlayerTeleportEvent(Player player, Location from, Location to) {
        super(player, from, to);
    }
}
