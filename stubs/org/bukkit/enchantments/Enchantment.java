// Stand-in for the Paper server: the enchantment that Glowing puts on a selected menu entry.
package org.bukkit.enchantments;

public enum Enchantment
{
    UNBREAKING
}
