// Stand-in for the Paper server: what an item's tooltip leaves out.
package org.bukkit.inventory;

public enum ItemFlag
{
    HIDE_ENCHANTS
}
