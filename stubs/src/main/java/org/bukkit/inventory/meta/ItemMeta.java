// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: an item's name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;

    public void setDisplayName(String name) { displayName = name; }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : List.copyOf(lore); }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
