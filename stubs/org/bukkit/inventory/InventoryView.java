// Stand-in for the Paper server: what a player sees while a menu is open, the menu on top.
package org.bukkit.inventory;

public class InventoryView
{
    private final Inventory top;

    public InventoryView(Inventory top)
    {
        this.top = top;
    }

    public Inventory getTopInventory()
    {
        return top;
    }
}
