// Stand-in for the Paper server: a drag of items across a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent
{
    public InventoryDragEvent(InventoryView view, HumanEntity who)
    {
        super(view, who);
    }
}
