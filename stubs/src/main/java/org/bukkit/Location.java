// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a point in a world.
package org.bukkit;

import java.util.Objects;

public class Location implements Cloneable {
    private final World world;
    private final double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockZ() { return (int) Math.floor(z); }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    /** Equal in world and coordinates, as on the real server. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Location other && world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
