// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.Set;

import org.bukkit.enchantments.Enchantment;

public class ItemStack
{
    private final Set<Enchantment> enchantments;

    public ItemStack(Enchantment... enchantments)
    {
        this.enchantments = Set.of(enchantments);
    }

    public boolean containsEnchantment(Enchantment enchantment)
    {
        return enchantments.contains(enchantment);
    }
}
