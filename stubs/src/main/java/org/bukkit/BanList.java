// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: the server's list of banned names with their
// reasons and ends; a name whose end has passed is no longer banned.
package org.bukkit;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BanList {
    public enum Type { NAME }

    private record Entry(String reason, Date expires) {
    }

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    /** A null end bans for ever. */
    public void addBan(String target, String reason, Date expires) {
        entries.put(target.toLowerCase(), new Entry(reason, expires));
    }

    public boolean isBanned(String target) {
        return getReason(target) != null;
    }

    /** The reason a name was banned with, or null when it is not banned or its ban has ended. */
    public String getReason(String target) {
        Entry entry = entries.get(target.toLowerCase());
        if (entry != null && entry.expires() != null && !entry.expires().after(new Date())) {
            entries.remove(target.toLowerCase());
            return null;
        }
        return entry == null ? null : entry.reason();
    }

    public void pardon(String target) {
        entries.remove(target.toLowerCase());
    }
}
