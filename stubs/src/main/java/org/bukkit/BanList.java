// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: the server's list of banned names with their reasons.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BanList {
    public enum Type { NAME }

    private final Map<String, String> reasons = new ConcurrentHashMap<>();

    public void addBan(String target, String reason) {
        reasons.put(target.toLowerCase(), reason);
    }

    public boolean isBanned(String target) {
        return reasons.containsKey(target.toLowerCase());
    }

    /** The reason a name was banned with, or null when it is not banned. */
    public String getReason(String target) {
        return reasons.get(target.toLowerCase());
    }

    public void pardon(String target) {
        reasons.remove(target.toLowerCase());
    }
}
