// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a named world with its spawn point.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }
}
