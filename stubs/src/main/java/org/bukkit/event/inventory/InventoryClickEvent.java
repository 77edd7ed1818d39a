// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a click in a window that listeners may cancel.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Holds only the view, clicked inventory and slot; Bukkit's click type, raw slot and current item
 * are absent here.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final Inventory clicked;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, Inventory clicked, int slot) {
        this.view = view;
        this.clicked = clicked;
        this.slot = slot;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public Inventory getClickedInventory() { return clicked; }
    public int getSlot() { return slot; }
    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
