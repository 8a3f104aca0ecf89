// Stand-in for the Paper server: a click on one raw slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent
{
    private final int rawSlot;
    private final boolean shiftClick;

    /**
     * Raw slots below the top inventory's size lie in it; the rest lie in the player's own
     * inventory. On a real server, a shift-click that is not cancelled moves the item to the other
     * inventory; this stand-in only reports whether it was cancelled.
     */
    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot, boolean shiftClick)
    {
        super(view, who);
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
    }

    public int getRawSlot()
    {
        return rawSlot;
    }

    public boolean isShiftClick()
    {
        return shiftClick;
    }
}
