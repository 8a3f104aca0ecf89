// Stand-in for the Paper server: a click on one raw slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent
{
    private final int rawSlot;

    /**
     * Raw slots below the top inventory's size lie in it; the rest lie in the player's own
     * inventory.
     */
    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot)
    {
        super(view, who);
        this.rawSlot = rawSlot;
    }

    public int getRawSlot()
    {
        return rawSlot;
    }
}
