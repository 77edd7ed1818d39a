// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: numbered slots of items.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] items;
    final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }
}
