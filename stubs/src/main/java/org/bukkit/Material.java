// Stand-in for the Bukkit server API, which no registry here serves: only what the plug-in calls.
package org.bukkit;

public enum Material
{
    STONE, DIAMOND_ORE, IRON_ORE, EMERALD_ORE, GOLD_ORE, LAPIS_ORE, REDSTONE_ORE, COAL_ORE
}
