// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: the item kinds the plug-in and the console use.
package org.bukkit;

public enum Material {
    AIR, APPLE, ARROW, BARRIER, BOOK, CHEST, CLOCK, DIAMOND, DIAMOND_HELMET, DIAMOND_SWORD, DIRT,
    EMERALD_BLOCK, ENDER_CHEST, GRAY_STAINED_GLASS_PANE, PLAYER_HEAD, SHIELD, STONE;

    public boolean isAir() {
        return this == AIR;
    }
}
