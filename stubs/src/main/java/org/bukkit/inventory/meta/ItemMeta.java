// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: an item's name and lore.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Objects;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;

    public void setDisplayName(String name) { displayName = name; }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : List.copyOf(lore); }

    /** Equal in kind, name and lore; a head's owner is not compared. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta other && getClass() == other.getClass()
            && Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore);
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
