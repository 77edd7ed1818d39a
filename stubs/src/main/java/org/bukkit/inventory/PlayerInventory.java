// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: storage 0-35 (hotbar 0-8), boots, leggings,
// chestplate and helmet at 36-39, off hand at 40.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(41, "Player");
    }

    public ItemStack getBoots() { return getItem(36); }
    public ItemStack getLeggings() { return getItem(37); }
    public ItemStack getChestplate() { return getItem(38); }
    public ItemStack getHelmet() { return getItem(39); }
    public ItemStack getItemInOffHand() { return getItem(40); }
    public void setBoots(ItemStack item) { setItem(36, item); }
    public void setLeggings(ItemStack item) { setItem(37, item); }
    public void setChestplate(ItemStack item) { setItem(38, item); }
    public void setHelmet(ItemStack item) { setItem(39, item); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }
}
