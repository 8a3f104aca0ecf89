// Stand-in for the Paper server: an item's name, lore, enchantments and tooltip flags.
package org.bukkit.inventory.meta;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta
{
    private final Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Component displayName = Component.empty();
    private List<Component> lore = List.of();

    public Component displayName()
    {
        return displayName;
    }

    public void displayName(Component displayName)
    {
        this.displayName = displayName;
    }

    public List<Component> lore()
    {
        return lore;
    }

    public void lore(List<Component> lore)
    {
        this.lore = List.copyOf(lore);
    }

    /**
     * Any enchantment gives the item its glint. The level is kept as given.
     */
    public void addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction)
    {
        // ignoreLevelRestriction is ignored; Paper refuses levels above the maximum when it is
        // false.
        enchants.put(enchantment, level);
    }

    public Map<Enchantment, Integer> getEnchants()
    {
        // This is the live map; Paper answers an immutable copy.
        return enchants;
    }

    public void addItemFlags(ItemFlag... itemFlags)
    {
        flags.addAll(List.of(itemFlags));
    }

    public boolean hasItemFlag(ItemFlag flag)
    {
        return flags.contains(flag);
    }
}
