/*
 * Tests the inventorysee and enderchestsee views an operator opens on another player. Clicks in
 * the view change only the view. Bob's real contents change only through a save button in the
 * view, and closing discards the edits. A refresh button reloads Bob's current contents into the
 * view. Each click picks an item onto the cursor or puts it down, so two clicks move one item.
 */
package com.teldetro.staff;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class InventoryTest extends ServerTest {
    /**
     * Returns null for an empty slot, so callers can compare kinds with assertEquals and emptiness
     * with assertNull.
     */
    private static Material at(Inventory inv, int slot) {
        ItemStack item = inv.getItem(slot);
        return item == null ? null : item.getType();
    }

    /**
     * This is the top inventory of whatever the player has open, which is the staff view here. It
     * assumes a view is open.
     */
    private static Inventory view(Player p) {
        return p.getOpenInventory().getTopInventory();
    }

    @Test
    void inventorySeeSavesOnlyThroughTheButtonAndRefreshes() {
        Player mod = join("Mod", true), bob = join("Bob", false);
        PlayerInventory inv = bob.getInventory();
        inv.setItem(0, new ItemStack(Material.DIAMOND));
        inv.setHelmet(new ItemStack(Material.DIAMOND_HELMET));
        inv.setBoots(new ItemStack(Material.DIRT));

        cmd(mod, "inventorysee Bob");
        // The asserts show the layout. Hotbar slot 0 appears at 36 (hotbar 0-8 at 36-44), the
        // helmet at 45 and the boots at 48. Main slots such as 10 and 20 keep their own index.
        assertEquals(Material.DIAMOND, at(view(mod), 36));
        assertEquals(Material.DIAMOND_HELMET, at(view(mod), 45));
        assertEquals(Material.DIRT, at(view(mod), 48));
        mod.click(36);
        mod.click(20);
        // Closing without saving leaves Bob's inventory as it was: the diamond stays at 0 and 20
        // stays empty.
        mod.closeInventory();
        assertEquals(Material.DIAMOND, at(inv, 0));
        assertNull(inv.getItem(20));

        cmd(mod, "inventorysee Bob");
        mod.click(36);
        mod.click(20);
        inv.setItem(10, new ItemStack(Material.STONE));
        // Slot 7 refreshes the view. Bob's new stone shows at 10, and the unsaved move is
        // discarded, so the diamond is back at 36.
        mod.click(7);
        assertEquals(Material.STONE, at(view(mod), 10));
        assertEquals(Material.DIAMOND, at(view(mod), 36));
        assertNull(view(mod).getItem(20));

        mod.click(36);
        mod.click(20);
        mod.click(45);
        mod.click(49);
        // Slot 6 saves and closes the view. Bob gets the diamond at 20 and the helmet in his off
        // hand (slot 49). The stone and boots, which were not touched, stay.
        mod.click(6);
        assertNull(inv.getItem(0));
        assertEquals(Material.DIAMOND, at(inv, 20));
        assertEquals(Material.STONE, at(inv, 10));
        assertNull(inv.getHelmet());
        assertEquals(Material.DIAMOND_HELMET, inv.getItemInOffHand().getType());
        assertEquals(Material.DIRT, inv.getBoots().getType());
        assertNull(mod.getOpenInventory());
        assertTrue(last(bob).contains("Ваш инвентарь был изменен"));

        // what Bob gains or uses while the view is open stays as it is
        cmd(mod, "inventorysee Bob");
        // Bob gains an apple and loses the stone after the view was opened. The save below keeps
        // both changes, so it does not write back the view's old copy of slots 10 and 11.
        inv.setItem(11, new ItemStack(Material.APPLE));
        inv.setItem(10, null);
        mod.click(20);
        mod.click(30);
        mod.click(6);
        assertEquals(Material.APPLE, at(inv, 11));
        assertNull(inv.getItem(10));
        assertNull(inv.getItem(20));
        assertEquals(Material.DIAMOND, at(inv, 30));
    }

    @Test
    void enderChestSeeSavesOnlyThroughTheButtonAndRefreshes() {
        Player mod = join("Mod", true), bob = join("Bob", false);
        Inventory ender = bob.getEnderChest();
        ender.setItem(0, new ItemStack(Material.APPLE));

        cmd(mod, "enderchestsee Bob");
        // In this view the chest's 27 slots take view slots 9-35, so chest slot 0 appears at 9.
        assertEquals(Material.APPLE, at(view(mod), 9));
        mod.click(9);
        mod.click(35);
        mod.closeInventory();
        assertEquals(Material.APPLE, at(ender, 0));
        assertNull(ender.getItem(26));

        cmd(mod, "enderchestsee Bob");
        mod.click(9);
        mod.click(35);
        ender.setItem(5, new ItemStack(Material.STONE));
        // Slot 48 refreshes the ender-chest view. Chest slot 5 appears at 14 (5 + 9), and the
        // unsaved move is undone.
        mod.click(48);
        assertEquals(Material.STONE, at(view(mod), 14));
        assertEquals(Material.APPLE, at(view(mod), 9));

        ender.setItem(1, new ItemStack(Material.DIRT));
        mod.click(9);
        mod.click(40); // the row under the chest takes nothing
        // The click on the row under the chest was refused, so the apple is still on the cursor.
        assertEquals(Material.APPLE, mod.cursor.getType());
        mod.click(35);
        // Slot 47 saves. The apple lands in chest slot 26 (view 35 - 9). The dirt Bob got after
        // the refresh, which was never in the view, is kept.
        mod.click(47);
        assertNull(ender.getItem(0));
        assertEquals(Material.APPLE, at(ender, 26));
        assertEquals(Material.STONE, at(ender, 5));
        assertEquals(Material.DIRT, at(ender, 1));
        assertTrue(last(bob).contains("Ваш эндер-сундук был изменен"));
    }

    @Test
    void wrongInputAndMissingPermission() {
        Player mod = join("Mod", true), pleb = join("Pleb", false);
        // Both commands answer the same way: usage with no name, not found for an unknown name,
        // and a refusal for a non-operator that opens no view.
        for (String c : new String[] {"inventorysee", "enderchestsee"}) {
            cmd(mod, c);
            assertTrue(last(mod).contains("Использование: /" + c + " <ник>"), c);
            cmd(mod, c + " Nobody");
            assertTrue(last(mod).contains("Игрок не найден"), c);
            cmd(pleb, c + " Mod");
            assertTrue(last(pleb).contains("У вас нет прав"), c);
            assertNull(pleb.getOpenInventory());
        }
    }
}
