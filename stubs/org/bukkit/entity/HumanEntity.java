// Stand-in for the Paper server: a human that can have a menu open.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HumanEntity extends CommandSender
{
    private InventoryView view;

    public HumanEntity(String name)
    {
        super(name);
    }

    /**
     * The menu replaces any open one and is printed as the player sees it: its title, then each
     * filled slot with its material, name, lore and glint. Enchantments are listed unless hidden.
     */
    public void openInventory(Inventory inventory)
    {
        view = new InventoryView(inventory);
        System.out.println("[" + getName() + "] opens menu " + text(inventory.title()));
        for(int slot = 0; slot < inventory.getSize(); slot++)
        {
            ItemStack item = inventory.getItem(slot);
            if(item == null) continue;

            ItemMeta meta = item.getItemMeta();
            System.out.println("  " + slot + " " + item.getType() + " " + text(meta.displayName())
                    + " " + meta.lore().stream().map(CommandSender::text).toList()
                    + (meta.getEnchants().isEmpty() ? "" : " glint")
                    + (meta.getEnchants().isEmpty() || meta.hasItemFlag(ItemFlag.HIDE_ENCHANTS) ? "" : " " + meta.getEnchants()));
        }
    }

    /**
     * This answers null while no menu is open.
     */
    public InventoryView getOpenInventory()
    {
        // Bukkit never answers null here; with no menu open it gives the player's own inventory
        // view.
        return view;
    }

    public void closeInventory()
    {
        view = null;
    }
}
