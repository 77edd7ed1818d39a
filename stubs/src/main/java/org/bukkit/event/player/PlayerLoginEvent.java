// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a login that listeners may refuse.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    public enum Result { ALLOWED, KICK_BANNED, KICK_OTHER }

    private Result result = Result.ALLOWED;
    private String message = "";

    public PlayerLoginEvent(Player player) {
        super(player);
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public Result getResult() { return result; }
    public String getKickMessage() { return message; }
}
